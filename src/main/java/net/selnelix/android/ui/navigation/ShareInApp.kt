/*
 * Provides a remembered callback that starts an in-app share. It converts the given URIs to
 * content URIs and asks the core dispatcher to create or start a transfer from them. On success it
 * navigates to the CreateTransfer screen for the returned id.
 */
package net.selnelix.android.ui.navigation

import android.net.Uri
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import net.selnelix.android.R
import net.selnelix.libblip.createOrStartTransfer
import net.selnelix.shared.LocalCore

@Composable
fun rememberShareInApp(debugTransferDescription: String = "in_app_share"): (List<Uri>) -> Unit {
    val navController = LocalNavController.current
    val dispatch = LocalCore.current.dispatch

    val context = LocalContext.current

    // remember has no keys, so the lambda keeps the navController, dispatch and context from the
    // first composition.
    return remember<(List<Uri>) -> Unit> {
        { uris ->
            // Non-content URIs are exposed through the app's FileProvider
            val convertedUris = uris.map { uri ->
                if (uri.scheme != "content") {
                    FileProvider.getUriForFile(
                        context,
                        context.getString(R.string.fileProviderAuthority),
                        uri.toFile()
                    )
                } else {
                    uri
                }
            }

            dispatch.createOrStartTransfer(
                inviteTo = null,
                paths = convertedUris.map { it.toString() },
                deleteWhenDone = true,
                debugTransferDescription = debugTransferDescription,
            ).onSuccess {
                // Builds the CreateTransfer route by hand, filling the transferId placeholder and
                // setting isFromShareIntent to false.
                navController.navigate("createTransfer/$it?isFromShareIntent=false")
            }.onFailure {
                // Failures are only logged, and the caller receives no signal.
                Log.w("ShareInApp", "createOrStartTransfer: $it")
            }
        }
    }
}
