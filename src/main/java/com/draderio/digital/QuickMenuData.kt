/*
 * One Compose menu entry with a click callback; the badge flag defaults to false.
 */
package com.draderio.digital

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class QuickMenuData(
    val icon: ImageVector,
    val title: String,
    val color: Color,
    val hasBadge: Boolean = false,
    val onClick: () -> Unit
)
