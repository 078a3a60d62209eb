package com.draderio.digital.screens.lainnya

import com.google.gson.annotations.SerializedName

// ── RESPONSE LIST ────────────────────────────────────────────────────────────
data class AbsensiListResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data")   val data:   List<AbsensiRecord>?
)
