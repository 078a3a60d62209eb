/*
 * Gson-mapped expense record whose JSON keys come from the SerializedName annotations; imageUri
 * has no annotation, is mutable and defaults to null.
 */
package com.draderio.digital.screens.pengeluaran

import com.google.gson.annotations.SerializedName

data class PengeluaranModel(
    @SerializedName("id") val id: String,
    @SerializedName("keterangan") val keterangan: String,
    @SerializedName("kategori") val kategori: String,
    @SerializedName("jumlah") val jumlah: Long,
    @SerializedName("tanggal") val tanggal: String,
    var imageUri: String? = null
)
