/*
 * One item line of a sale, listed in StoredTransaction.items.
 */
package com.draderio.digital.screens.transaksi

data class TransactionItem(
    val productId: Long,
    val productName: String,
    val quantity: Int,
    val price: Long,
    val lineTotal: Long
)
