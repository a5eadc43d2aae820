/*
 * Wraps the Material Switch so its checked thumb takes the accent colour from LocalAndroidColors,
 * passing the checked state, callback and modifier straight through.
 */
package net.selnelix.android.ui.controls

import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.selnelix.android.ui.androidtheme.LocalAndroidColors

/** A Switch in the theme's accent color. */
@Composable
fun AndroidSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the checked thumb colour is overridden; every other part keeps the SwitchDefaults
    // colours.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        colors = SwitchDefaults.colors(checkedThumbColor = LocalAndroidColors.current.accent),
    )
}
