/*
 * Gson-bound wrapper pairing a status string with a nullable record list.
 */
package com.draderio.digital.screens.biaya

import com.google.gson.annotations.SerializedName

data class BiayaResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<BiayaModel>?
)
