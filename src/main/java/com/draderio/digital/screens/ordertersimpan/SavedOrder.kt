/*
 * Holds one saved cart snapshot: id, display name, creation time and items.
 */
package com.draderio.digital.screens.ordertersimpan

data class SavedOrder(
    val id: Long,
    val name: String,
    val createdAt: Long,
    val items: List<SavedOrderItem>
)
