/*
 * Expense record that PengeluaranStore builds from each stored JSON object.
 */
package com.draderio.digital.screens.pengeluaran

data class PengeluaranItem(
    val id: Long,
    val amount: Long,
    val note: String,
    val category: String,
    val createdAt: Long,
)
