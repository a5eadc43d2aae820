package net.selnelix.shared

import android.content.Context

/** The application context, set by the Application when it starts. */
object AndroidApp {
    lateinit var context: Context
}
