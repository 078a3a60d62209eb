/*
 * Gson envelope pairing a status string with a nullable list of expense models.
 */
package com.draderio.digital.screens.pengeluaran

import com.google.gson.annotations.SerializedName

data class PengeluaranResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<PengeluaranModel>?
)
