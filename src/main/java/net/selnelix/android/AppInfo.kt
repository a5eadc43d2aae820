/*
 * Describes this app and device to others: a UserAgent built once from build properties and the
 * app's label, and a feedback mailto link whose body carries the signed-in email, app version and
 * device details.
 */
package net.selnelix.android

import android.os.Build
import net.selnelix.libblip.DeviceKind
import net.selnelix.libblip.UserAgent
import net.selnelix.shared.Strings
import okio.ByteString

object AppInfo {
  val userAgent =
    UserAgent(
      Build.MANUFACTURER,
      Build.MODEL,
      DeviceKind.GenericDevice,
      "Android",
      Build.VERSION.RELEASE,
      "net.selnelix.android",
      App.instance.applicationInfo.loadLabel(App.instance.packageManager).toString(),
      "1.0.16",
      "10016999",
      ByteString.EMPTY,
    )

  fun buildFeedbackUri(): String {
    val state = App.core().state.value
    val userEmail = state.auth?.email ?: "<logged out>"
    // The blank lines leave space for the user's own message above the details.
    val body = """
            
            
            
            Email: $userEmail
            App Version: 1.0.16
            Device Model: ${Build.MANUFACTURER} ${Build.MODEL}
            Android SDK: ${Build.VERSION.SDK_INT}
            """.trimIndent()
    return "mailto:${Strings.supportEmail}?subject=Feedback :)&body=$body"
  }
}
