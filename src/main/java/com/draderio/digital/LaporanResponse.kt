/*
 * Wraps one report with a status string, as getLaporanKeuangan receives it.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

data class LaporanResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: LaporanModel
)
