/*
 * Login reply with status and message; data stays null when the server sends none.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: UserData?
)
