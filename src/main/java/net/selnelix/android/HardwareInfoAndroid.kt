/*
 * Describes the Android device to the shared library, using static Build fields, a lazily read
 * Android ID and a device kind chosen from screen size. The friendly name looks up a market name
 * in three steps. It first reads a SharedPreferences entry keyed by codename and model. It then
 * queries the device database and caches any hit there as JSON. Otherwise it falls back to a
 * title-cased model string.
 */
package net.selnelix.android

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import com.jaredrummler.android.device.DeviceDatabase
import com.jaredrummler.android.device.DeviceName

import net.selnelix.libblip.DeviceKind
import net.selnelix.libblip.HardwareInfo

import org.json.JSONException
import org.json.JSONObject

@SuppressLint("HardwareIds")
class HardwareInfoAndroid(context: Context) : HardwareInfo {
    /**
     * Lazy, so the secure setting is read only on first access.
     */
    override val identifier: String? by lazy {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
    override val friendlyName: String? by lazy {
        val codename = Build.DEVICE
        val model = Build.MODEL

        // Fallback name: the model with the first letter of every word in upper case
        val fallback = if (TextUtils.isEmpty(model)) {
            model
        } else {
            val builder = StringBuilder()
            var capitalizeNext = true
            for (c in model.toCharArray()) {
                if (capitalizeNext && Character.isLetter(c)) {
                    builder.append(Character.toUpperCase(c))
                    capitalizeNext = false
                } else {
                    if (Character.isWhitespace(c)) {
                        capitalizeNext = true
                    }
                    builder.append(c)
                }
            }
            builder.toString()
        }

        // Use the initialized context, else look up the current application reflectively
        var appContext: Context? = context.applicationContext
        // If both reflective lookups fail, the exception leaves the lazy value unset, so the next
        // access retries the whole initializer.
        if (appContext == null) {
            appContext = try {
                Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Application?
            } catch (e: Exception) {
                try {
                    Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application?
                } catch (e1: Exception) {
                    throw RuntimeException("DeviceName must be initialized before usage.")
                }
            }
        }

        val sharedPreferences = appContext!!.getSharedPreferences("device_names", Context.MODE_PRIVATE)
        // Each codename and model pair gets its own cache entry, for example "device:Model X".
        val key = String.format("%s:%s", codename, model)
        val cached = sharedPreferences.getString(key, null)

        var info: DeviceName.DeviceInfo? = null
        if (cached != null) {
            // A malformed cached entry is only logged, and info stays null so the database is
            // queried next.
            try {
                val json = JSONObject(cached)
                info = DeviceName.DeviceInfo(json.getString("manufacturer"), json.getString("market_name"),
                    json.getString("codename"), json.getString("model"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        if (info == null) {
            try {
                // use closes the database even on failure; when no row matches, info stays null
                // and nothing is written to the cache.
                info = DeviceDatabase(appContext).use { database ->
                    database.queryToDevice(codename, model)?.also { found ->
                        // Cache the database lookup for later calls
                        val json = JSONObject()
                        json.put("manufacturer", found.manufacturer)
                        json.put("codename", found.codename)
                        json.put("model", found.model)
                        json.put("market_name", found.marketName)
                        // apply writes asynchronously, so a lookup right after this may still miss
                        // the cache.
                        val editor = sharedPreferences.edit()
                        editor.putString(key, json.toString())
                        editor.apply()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (info == null) {
            info = if (codename == Build.DEVICE && Build.MODEL == model) {
                DeviceName.DeviceInfo(Build.MANUFACTURER, null, codename, model)
            } else {
                DeviceName.DeviceInfo(null, null, codename, model)
            }
        }
        // Both infos built just above have a null market name, so they always end in the
        // title-cased fallback, as does any cached or database entry without one.
        info.marketName ?: fallback
    }
    override val manufacturer = Build.MANUFACTURER
    override val model = Build.MODEL
    override val osName = "Android"
    override val osVersion = "SDK ${Build.VERSION.SDK_INT}"
    /**
     * Masks out the size bits; extra-large screens give Tablet, and every smaller or undefined
     * size gives Phone.
     */
    override val deviceKind =
        if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) DeviceKind.Tablet else DeviceKind.Phone
}
