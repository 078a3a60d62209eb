/*
 * Gson-bound record; each field reads the JSON key named in its annotation.
 */
package com.draderio.digital.screens.biaya

import com.google.gson.annotations.SerializedName

data class BiayaModel(
    @SerializedName("id") val id: String,
    @SerializedName("nama") val nama: String,
    @SerializedName("jumlah") val jumlah: Long,
    @SerializedName("tanggal") val tanggal: String,
    @SerializedName("kategori") val kategori: String? = "Operasional",
    @SerializedName("metode_pembayaran") val metodePembayaran: String? = "Tunai",
    @SerializedName("gambar") val gambar: String? = ""
)
