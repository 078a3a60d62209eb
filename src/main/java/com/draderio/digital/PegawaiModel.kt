/*
 * Holds one employee record that Gson parses from JSON using snake_case keys; isVip, expiredDate
 * and createdAt are nullable.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

data class PegawaiModel(
    @SerializedName("id") val id: String,
    @SerializedName("store_name") val storeName: String,
    @SerializedName("name") val name: String,
    @SerializedName("role") val role: String,
    @SerializedName("is_vip") val isVip: Int?,
    @SerializedName("expired_date") val expiredDate: String?,
    @SerializedName("created_at") val createdAt: String?
)
