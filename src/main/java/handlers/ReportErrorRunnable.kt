package handlers

import android.content.Context
import android.widget.Toast

/** Tells the user, on the thread it is posted to (the main one), that [exception] happened. */
class ReportErrorRunnable(private val context: Context, private val exception: Exception) : Runnable {
    override fun run() {
        Toast.makeText(context, "Something went wrong: ${exception.message ?: exception.javaClass.simpleName}", Toast.LENGTH_LONG).show()
    }
}
