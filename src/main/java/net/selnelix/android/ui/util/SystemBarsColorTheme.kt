/*
 * Holds the status and navigation bar colors that are provided together.
 */
package net.selnelix.android.ui.util

data class SystemBarsColorTheme(
    val statusBar: SystemBarColors,
    val navigationBar: SystemBarColors,
)
