/*
 * Shows a user's circular avatar with an edit badge at its bottom-right corner, built inside the
 * shared AvatarEditor, whose content scope supplies the pickImage action and the loading flag.
 * Tapping either the avatar or the badge calls pickImage. While loading is true, the avatar is
 * faded and filtered, and the badge shows a spinner instead of the pencil icon.
 */
package net.selnelix.android.ui.components

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.libblip.User
import net.selnelix.shared.Avatar
import net.selnelix.shared.AvatarEditor
import net.selnelix.shared.colorFilter
import net.selnelix.shared.grayscale

@Composable
fun AndroidAvatarEditor(
    modifier: Modifier = Modifier,
    updateAvatar: (Uri) -> Unit,
    user: User = User()
) {

    AvatarEditor(user, updateAvatar) {
        // Both the avatar and the edit badge open the image picker
        val pickImageModifier = Modifier.clickable(
            onClickLabel = "Choose avatar image",
            role = Role.Image,
            onClick = pickImage
        )

        // The caller's modifier sizes and places only this outer Box; the avatar fills it, and the
        // badge is laid out against its corner.
        Box(modifier = modifier) {
            // Clip comes before the click modifier, so touch feedback stays inside the circle;
            // while loading, alpha drops from 1 to 0.75.
            Avatar(Modifier.fillMaxSize()
                .let { if (loading) it.colorFilter(ColorFilter.grayscale(0f)) else it }
                .alpha(if (loading) 0.75f else 1f).clip(CircleShape).then(pickImageModifier), user = user)
            // Shadow is applied before clip, so it is not cut away. The 8dp and 2dp offsets push
            // the 40dp badge past the avatar's edge.
            Box(Modifier.size(40.dp).align(Alignment.BottomEnd).offset(x = 8.dp,
                y = 2.dp).shadow(elevation = 16.dp, shape = CircleShape)
                .clip(CircleShape).background(LocalAndroidColors.current.badgeBackground,
                    RectangleShape).then(pickImageModifier), contentAlignment = Alignment.Center) {
                // The icon's contentDescription is null; accessibility services get the action
                // from the click label on pickImageModifier instead.
                AnimatedContent(loading, contentAlignment = Alignment.Center, label = "") { loading ->
                    if (loading) BlipSpinner() else Icon(Icons.Rounded.Edit, contentDescription = null)
                }
            }
        }
    }
}
