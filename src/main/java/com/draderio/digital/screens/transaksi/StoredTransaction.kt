/*
 * Holds one stored sale: its amounts, payment details, cancel flag and item lines.
 */
package com.draderio.digital.screens.transaksi

/**
 * All amounts are whole Long values, and equality compares every field.
 */
data class StoredTransaction(
    val id: Long,
    val invoice: String,
    val createdAt: Long,
    val cashierName: String,
    val subtotal: Long,
    val discount: Long,
    val tax: Long,
    val total: Long,
    val paidAmount: Long,
    val change: Long,
    val paymentMethod: String,
    val note: String,
    val canceled: Boolean,
    val items: List<TransactionItem>
)
