/*
 * Starts the process-wide Core and keeps it reachable through the companion object. onCreate
 * publishes the instance, builds the Core, feeds network availability into its dispatch and sets
 * up WorkManager. Only then does it launch the transfer workers from core.state.
 */
package net.selnelix.android

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import com.jaredrummler.android.device.DeviceName
import net.selnelix.android.netstatus.NetworkAvailabilityManager
import net.selnelix.android.netstatus.observeAndDispatchToCore
import net.selnelix.android.transferworker.launchTransferWorkers
import net.selnelix.libblip.Core
import net.selnelix.shared.AndroidApp

class App : Application() {
    private lateinit var core: Core

    override fun onCreate() {
        super.onCreate()
        instance = this
        AndroidApp.context = this
        DeviceName.init(this)
        core = Core(FlavorAndroid(this), HardwareInfoAndroid(this), AppInfo.userAgent)
        NetworkAvailabilityManager.observeAndDispatchToCore(this, core.dispatch)
        // Library manifests are not merged here, so WorkManager's own initializer never runs. Once
        // per process: tests build several Apps in one.
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, Configuration.Builder().build())
        launchTransferWorkers(this, core.state)
    }

    companion object {
        lateinit var instance: App

        /**
         * Throws UninitializedPropertyAccessException if called before App.onCreate has set
         * instance and core.
         */
        fun core(): Core = instance.core
    }
}
