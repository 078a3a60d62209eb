/*
 * Decodes a QRIS reply through Gson; only status is non-nullable, and pesan and message come from
 * two separate keys.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

data class QrisResponse(
    @SerializedName("status") val status: String,
    @SerializedName("harga_dasar") val hargaDasar: Long?,
    @SerializedName("kode_unik") val kodeUnik: Int?,
    @SerializedName("total_bayar") val totalBayar: Long?,
    @SerializedName("pesan") val pesan: String?,
    @SerializedName("message") val message: String?
)
