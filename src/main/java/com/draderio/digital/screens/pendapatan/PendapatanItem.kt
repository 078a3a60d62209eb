/*
 * Holds one income record: id, amount, note and creation time.
 */
package com.draderio.digital.screens.pendapatan

data class PendapatanItem(
    val id: Long,
    val amount: Long,
    val note: String,
    val createdAt: Long
)
