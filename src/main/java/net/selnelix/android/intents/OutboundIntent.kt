package net.selnelix.android.intents

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import net.selnelix.android.R

/** Hands a file to another app ("Open with"). */
object OutboundIntent {
    fun open(context: Context, uri: Uri) {
        // Other apps cannot read this app's file:// paths, so those go through the FileProvider.
        val shared = if (uri.scheme == "file") {
            FileProvider.getUriForFile(context, context.getString(R.string.fileProviderAuthority), uri.toFile())
        } else {
            uri
        }
        val type = context.contentResolver.getType(shared)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
            ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(shared, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, null))
    }
}
