/*
 * Renders a list row that invites the user to share the app: a fixed logo avatar carries a small
 * email badge at its bottom-right, beside an "Invite someone" label. Tapping the row navigates to
 * the share-app help route through the navigation controller captured during composition. The
 * badge is built from two nested circles, so a surface-colored ring separates the accent disc from
 * the avatar beneath it.
 */
package net.selnelix.android.ui.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import net.selnelix.android.R
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.shared.Avatar
import net.selnelix.shared.Paintable

@Composable
fun InvitePersonListRow(modifier: Modifier = Modifier) {
    // Captured during composition because onClick runs outside composition, where
    // LocalNavController.current cannot be read.
    val navController = LocalNavController.current
    ListRow(
        modifier = modifier,
        leading = {
            Box(modifier = Modifier.size(60.dp)) {
                // Base avatar with an email icon on the bottom right
                Avatar(modifier = modifier) { Paintable { painterResource(R.drawable.ic_avatar_logo) } }

                // Overlay Image (bottom right)
                Box(
                    modifier = Modifier
                        .offset(1.dp, 1.dp)
                        .shadow(
                            elevation = 4.dp,
                            shape = CircleShape,
                            ambientColor = LocalAndroidColors.current.shadow,
                            spotColor = LocalAndroidColors.current.shadow
                        )
                        .background(LocalAndroidColors.current.surface, CircleShape)
                        .padding(2.dp)
                        .size(20.dp)
                        .align(Alignment.BottomEnd)
                ) {
                    // Because padding precedes size in the chain above, the badge measures 2 + 20
                    // + 2 = 24dp. The surface background and the 4dp shadow fill all 24dp, while
                    // this accent circle fills only the inner 20dp, which leaves a 2dp surface
                    // ring. The 1dp offset moves the finished badge past the 60dp box's
                    // bottom-right corner without affecting layout.
                    Box(
                        modifier = Modifier
                            .background(LocalAndroidColors.current.accent, CircleShape)
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The 16dp email icon sits centered with 2dp of accent on each side. It is
                        // tinted with the surface color so it matches the ring, and its null
                        // content description marks it as decorative.
                        Image(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_peergrid_email),
                            contentDescription = null,
                            modifier = Modifier
                                .size(16.dp),
                            colorFilter = ColorFilter.tint(LocalAndroidColors.current.surface)
                        )
                    }
                }
            }
        },
        onClick = { navController.navigate(Screens.Help.ShareApp.route) },
    ) {
        Text(text = "Invite someone")
    }
}
