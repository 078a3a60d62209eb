/*
 * Holds reusable Compose content as lambda properties: two 16 dp outlined icons for delete and
 * edit, and a full-width progress spinner, centered and padded 40 dp, for use as a lazy-list item.
 */
package com.draderio.digital.screens.biaya

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object BiayaOperasionalComposables {
    /**
     * Stored as a composable lambda value rather than a function, so it can be passed wherever a
     * composable () -> Unit parameter is expected.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = "Hapus",
            modifier = Modifier.size(16.dp),
            tint = TextRed
        )
    }

    /**
     * The receiver is LazyItemScope, so this lambda fits item content inside a LazyColumn or
     * LazyRow builder.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(40.dp),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator(color = PrimaryBlue) }
    }

    internal val editIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Edit,
            contentDescription = "Edit",
            modifier = Modifier.size(16.dp),
            tint = PrimaryBlue
        )
    }
}
