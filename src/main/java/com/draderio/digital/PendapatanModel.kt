/*
 * Holds one income entry parsed by Gson.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

data class PendapatanModel(
    @SerializedName("id") val id: String,
    @SerializedName("keterangan") val keterangan: String,
    @SerializedName("jumlah") val jumlah: Long,
    @SerializedName("tanggal") val tanggal: String,
    var imageUri: String? = null
)
