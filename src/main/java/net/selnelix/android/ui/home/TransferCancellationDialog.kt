package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored

/** Cached `@Composable RowScope.() -> Unit` for the "Cancel Transfer" button label. */
internal val cancelTransferTextLambda: @Composable RowScope.() -> Unit = {
            val textStyles = LocalAndroidTextStyles.current
            val p = LocalAndroidColors.current
            platformTextColored(
                text = "Cancel Transfer",
                style = textStyles.defaultStyle.copy(fontSize = 16.sp, fontWeight = FontWeight.E, color = p.destructive),
            )
        }

/** Cached `@Composable RowScope.() -> Unit` for the "Go Back" button label. */
internal val goBackTextLambda: @Composable RowScope.() -> Unit = {
            val textStyles = LocalAndroidTextStyles.current
            val p = LocalAndroidColors.current
            platformTextColored(
                text = "Go Back",
                style = textStyles.defaultStyle.copy(fontSize = 16.sp, fontWeight = FontWeight.E, color = p.primary),
            )
        }

/** Cached `@Composable RowScope.() -> Unit` for the "Accept" button label. */
internal val acceptTextLambda: @Composable RowScope.() -> Unit = {
                val textStyles = LocalAndroidTextStyles.current
                val p = LocalAndroidColors.current
                platformTextColored(
                    text = "Accept",
                    style = textStyles.defaultStyle.copy(fontSize = 16.sp, fontWeight = FontWeight.E, color = p.primary),
                )
            }
