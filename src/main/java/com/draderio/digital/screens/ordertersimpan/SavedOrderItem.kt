/*
 * Holds one product id and its quantity from a saved cart.
 */
package com.draderio.digital.screens.ordertersimpan

data class SavedOrderItem(
    val productId: Long,
    val quantity: Int
)
