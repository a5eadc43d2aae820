/*
 * Supplies the shared library's Flavor settings from an Android Context: the app label, a server
 * address from resources, the file and cache directories, and a fixed debug log level. Error
 * reporting is set up only when both the Sentry DSN and environment strings are non-blank;
 * otherwise sentryConfig is null.
 */
package net.selnelix.android

import android.content.Context

import net.selnelix.libblip.Flavor
import net.selnelix.libblip.LogLevel
import net.selnelix.libblip.SemanticVersion
import net.selnelix.libblip.SentryConfig
import net.selnelix.libblip.decodeFromFile
import net.selnelix.libblip.versionString
import net.selnelix.libblip.frontend.State

class FlavorAndroid(context: Context) : Flavor {
    override val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
    override val version = SemanticVersion()
    override val serverAddr: String = context.getString(R.string.serverAddr)
    override val logLevel: LogLevel
        get() = LogLevel.DEBUG
    override val filesDir: String = context.filesDir.absolutePath
    override val cacheDir: String = context.cacheDir.absolutePath
    /**
     * Properties initialize in declaration order, so version and filesDir are already set when
     * this runs.
     */
    override val sentryConfig: SentryConfig? = context.getString(R.string.sentryDsn)
        .takeIf(String::isNotBlank)?.let { dsn ->
            context.getString(R.string.sentryEnvironment)
                .takeIf(String::isNotBlank)?.let { env ->
                    SentryConfig(
                        dsn, env, "net.selnelix.android@${version.versionString()}", 0.1
                    ) {
                        // Reads the stored device id from the saved state, if any
                        runCatching {
                            // Any read or decode failure, or a missing auth record, yields a null
                            // device id.
                            decodeFromFile(State.ADAPTER, "$filesDir/state.dat").auth?.did
                        }.getOrNull()
                    }
                }
        }
}
