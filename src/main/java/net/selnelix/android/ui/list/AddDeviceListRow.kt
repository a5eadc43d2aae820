/*
 * Renders a list row with a device avatar, a small plus badge at its bottom-right and an "Add
 * device" label, and opens the add-device help route when tapped. ListRow receives the
 * badge-bearing avatar as its leading slot, the label as its content and the navigation call as
 * its click action.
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
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import net.selnelix.android.R
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.shared.Avatar

@Composable
fun AddDeviceListRow(modifier: Modifier = Modifier) {
    // Looked up while composing, so the click lambda, which runs later, keeps this controller.
    val navController = LocalNavController.current
    ListRow(
        modifier = modifier,
        leading = {
            Box(modifier = Modifier.size(60.dp)) {
                // Base avatar with a plus sign on the bottom right
                Avatar(modifier = modifier) { it.device }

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
                    // Padding comes before size in the chain above, so the badge is 2 + 20 + 2 =
                    // 24dp. Its surface background and shadow span all 24dp, while this accent
                    // circle fills only the inner 20dp, which leaves a 2dp surface ring. The 1dp
                    // offset moves the badge slightly past the 60dp box's corner without changing
                    // layout.
                    Box(
                        modifier = Modifier
                            .background(LocalAndroidColors.current.accent, CircleShape)
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon is centered at 16dp, which leaves 2dp of accent around it. The
                        // surface tint matches the ring, and the null content description marks
                        // the icon as decorative.
                        Image(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_peergrid_add),
                            contentDescription = null,
                            modifier = Modifier
                                .size(16.dp),
                            colorFilter = ColorFilter.tint(LocalAndroidColors.current.surface)
                        )
                    }
                }
            }
        },
        onClick = { navController.navigate(Screens.Help.AddDevice.route) },
    ) {
        Text(text = "Add device")
    }
}
