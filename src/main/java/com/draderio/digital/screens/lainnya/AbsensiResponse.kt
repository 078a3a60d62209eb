/*
 * Gson maps a server attendance reply into a status, an optional message and an optional
 * AbsensiRecord.
 */
package com.draderio.digital.screens.lainnya

import com.google.gson.annotations.SerializedName

data class AbsensiResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: AbsensiRecord? // Data absensi dari server
)
