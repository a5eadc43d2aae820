/*
 * Holds fixed user-facing text and URLs as nested objects grouped by screen or dialog, reached by
 * paths such as Strings.Help.SendToOtherPeople.title. Most entries are compile-time constants. The
 * two getters build Markdown-style links from the URL constants.
 */
package net.selnelix.shared

object Strings {
  const val downloadUrl = "https://wisp.example/download"
  const val discordUrl = "https://discord.gg/example"
  const val brandName = "wispapp"
  const val twitterUrl = "https://twitter.com/wispapp"
  const val supportEmail = "hello@wisp.example"
  const val termsUrl = "https://wisp.example/terms"
  const val privacyUrl = "https://wisp.example/privacy"
  const val email = "Email"

  object copyLinkRow {
    const val text = "Copy Link"
  }

  object CommonDialogs {
    /**
     * This and the other bodiless objects below declare no members.
     */
    object BlockUserConfirmation

    object RemoveContactConfirmation

    object RemoveDeviceConfirmation {
      const val message = "The device will get signed out of Wisp and removed from your account."
    }
  }

  object Help {
    object SendToOtherPeople {
      const val title = "How to send to other people"
      const val description =
        "You can send files to other people who have the Wisp app installed and set up."
      const val searchHint = "To send files, search for people by their name or email address."
      /**
       * Not const, because removePrefix calls are not constant expressions, so the text is rebuilt
       * on every read.
       */
      val inviteNote: String
        get() {
          // Drops the scheme so the visible link text omits it, while the link target keeps the
          // full URL.
          val link = downloadUrl.removePrefix("http://").removePrefix("https://")
          return "If the other person isn\u2019t on Wisp yet, point them to " +
            "[$link]($downloadUrl) so they can join you on Wisp!"
        }
    }

    object SendToYourDevices {
      const val title = "How to send to your other devices"
      const val description =
        "You can send to your other devices that have the Wisp app " +
          "\u2014 wherever they are in the world."
      const val setupHeading = "To set up another device"
      /**
       * The non-breaking spaces keep the last three words together on one line.
       */
      const val setupNote = "Your device will now show up when sharing\u00a0in\u00a0Wisp."
    }
  }

  object Onboarding {
    object Splash {
      const val title = "Welcome to Wisp"
      const val subtitle = "Send any size file or folder to anyone, wherever they are, super fast"
      val legalNotice: String
        get() = "By signing in you agree to the [Terms of Use]($termsUrl) and " +
          "[Privacy Policy]($privacyUrl)"
    }
  }

  object PeerPicker {
    object FirstSendConfirmation
  }

  object Settings {
    object EditDeviceName

    object LogoutConfirmation

    object SearchableByName
  }
}
