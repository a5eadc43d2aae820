/*
 * Checks that friendlyName falls back to the model name, with its first letter capitalized, when
 * the device database has no entry for the device.
 */
package net.selnelix.android

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The device's name, which the app registers the device under at sign-in. */
@RunWith(RobolectricTestRunner::class)
class HardwareInfoAndroidTest {
    @Test
    fun aDeviceMissingFromTheDatabaseIsNamedAfterItsCapitalizedModel() {
        // An unknown device code forces the fallback, so model "tab 25" must come out as "Tab 25".
        ShadowBuild.setDevice("tab25x")
        ShadowBuild.setModel("tab 25")
        assertEquals("Tab 25", HardwareInfoAndroid(ApplicationProvider.getApplicationContext()).friendlyName)
    }
}
