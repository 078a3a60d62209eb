/*
 * Pairs a status string with a StoredTransaction list that may be null.
 */
package com.draderio.digital.screens.transaksi

data class TransactionResponse(
    val status: String,
    val data: List<StoredTransaction>?
)
