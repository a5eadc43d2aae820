package net.selnelix.android

import android.app.Application
import com.jaredrummler.android.device.DeviceName
import net.selnelix.android.netstatus.NetworkAvailabilityManager
import net.selnelix.android.netstatus.observeAndDispatchToCore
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
    }

    companion object {
        lateinit var instance: App

        fun core(): Core = instance.core
    }
}
