package net.selnelix.shared

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import net.selnelix.libblip.User

/** What [AvatarEditor] gives its content: open the image picker, and whether a pick is under way. */
class AvatarEditorScope(val pickImage: () -> Unit, val loading: Boolean)

/** Lets [content] pick an image for [user]'s avatar; [onAvatarPicked] gets the picked image. */
@Composable
fun AvatarEditor(user: User, onAvatarPicked: (Uri) -> Unit, content: @Composable AvatarEditorScope.() -> Unit) {
    val pick = rememberContentPickerLauncher()
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(false) }
    val pickImage: () -> Unit = {
        scope.launch {
            loading = true
            try {
                pick(ContentPicker.Options(contentType = ContentPicker.ContentType.Image)).firstOrNull()?.let {
                    onAvatarPicked(Uri.parse(it))
                }
            } finally {
                loading = false
            }
        }
    }
    AvatarEditorScope(pickImage, loading).content()
}
