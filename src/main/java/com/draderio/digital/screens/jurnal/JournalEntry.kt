/*
 * Immutable journal line whose cashierName, type and costPriceTotal take their defaults when
 * callers omit them.
 */
package com.draderio.digital.screens.jurnal

internal data class JournalEntry(
    val date: Long,
    val title: String,
    val detail: String,
    val amount: Long,
    val inFlow: Boolean,
    val cashierName: String = "",
    val type: String = "PENJUALAN",
    val costPriceTotal: Long = 0L
)
