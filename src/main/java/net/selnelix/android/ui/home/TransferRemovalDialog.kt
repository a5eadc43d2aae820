package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored

/** Cached `@Composable RowScope.() -> Unit` for the "Delete" button label. */
internal val deleteTextLambda: @Composable RowScope.() -> Unit = {
                val textStyles = LocalAndroidTextStyles.current
                val p = LocalAndroidColors.current
                platformTextColored(
                    text = "Delete",
                    style = textStyles.defaultStyle.copy(fontSize = 16.sp, color = p.destructive),
                )
            }

/** Cached `@Composable RowScope.() -> Unit` for the "Cancel" button label. */
internal val cancelTextLambda: @Composable RowScope.() -> Unit = {
                val textStyles = LocalAndroidTextStyles.current
                val p = LocalAndroidColors.current
                platformTextColored(
                    text = "Cancel",
                    style = textStyles.defaultStyle.copy(fontSize = 16.sp, color = p.primary),
                )
            }

/** Cached `@Composable () -> Unit` for the storage deletion warning text. */
internal val storageDeletionWarningTextLambda: @Composable () -> Unit = {
                val textStyles = LocalAndroidTextStyles.current
                platformTextColored(
                    text = "The content will be deleted from your device's storage.",
                    style = textStyles.defaultStyle.copy(fontSize = 16.sp),
                )
            }
