/*
 * Wraps a status string and a nullable list of income entries.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

data class PendapatanResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<PendapatanModel>?
)
