package com.draderio.digital

import com.google.gson.annotations.SerializedName

/**
 * Nullable fields stay null when the server omits them, and Gson does not fill defaults.
 */
data class UserData(
    @SerializedName("name") val name: String,
    @SerializedName("role") val role: String,

    // Status VIP dan kedaluwarsa akun
    @SerializedName("is_vip") val isVip: Int?,
    @SerializedName("is_expired") val isExpired: Boolean?,

    // Sisa hari langganan
    @SerializedName("remaining_days") val remainingDays: Int?
)
