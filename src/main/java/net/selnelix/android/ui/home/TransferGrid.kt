package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.components.Subheading

/** Cached `@Composable LazyGridItemScope.() -> Unit` for the "Received" subheading. */
internal val receivedSubheadingLambda: @Composable LazyGridItemScope.() -> Unit = {
        Subheading(
            Modifier.padding(top = 20.dp, bottom = 10.dp),
            "Received",
        )
    }
