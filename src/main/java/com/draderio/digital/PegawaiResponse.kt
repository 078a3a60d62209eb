/*
 * Wraps a status string and a nullable list of employee records.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

data class PegawaiResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<PegawaiModel>?
)
