/*
 * Immutable value holder with a Long jumlah and six string fields, compared by value.
 */
package com.draderio.digital.screens.histori

data class GabunganPengeluaranModel(
    val id: String,
    val realId: String,
    val judul: String,
    val kategori: String,
    val jumlah: Long,
    val tanggal: String,
    val tipe: String
)
