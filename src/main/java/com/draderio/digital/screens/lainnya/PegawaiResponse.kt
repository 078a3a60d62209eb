/*
 * Gson maps api_pegawai.php replies into a status string, an optional staff list and an optional
 * message.
 */
package com.draderio.digital.screens.lainnya

import com.google.gson.annotations.SerializedName

data class PegawaiResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<Pegawai>?,
    @SerializedName("message") val message: String?
)
