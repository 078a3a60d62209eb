/*
 * Gson maps one staff entry from the api_pegawai.php replies; password stays null when the reply
 * leaves it out.
 */
package com.draderio.digital.screens.lainnya

import com.google.gson.annotations.SerializedName

data class Pegawai(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("role") val role: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("password") val password: String? // Not sent by the server
)
