/*
 * One cart line, a product id paired with its quantity.
 */
package com.draderio.digital.screens.penjualan

data class CartItem(val productId: Long, val quantity: Int)
