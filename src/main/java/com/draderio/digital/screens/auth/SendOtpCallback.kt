/*
 * Turns an OTP-send call's outcome into Compose state the caller owns: each outcome clears the
 * loading flag, success moves the step to 2 and toasts, and anything else sets an error message.
 */
package com.draderio.digital.screens.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.draderio.digital.SaveResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SendOtpCallback(
    private val context: Context,
    private val forgotLoading: MutableState<Boolean>,
    private val forgotStep: MutableState<Int>,
    private val forgotErrorMsg: MutableState<String>
) : Callback<SaveResponse> {
    override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
        forgotLoading.value = false
        val res = response.body()
        if (response.isSuccessful && res?.status == "success") {
            // Only success changes the step; on the error and failure paths the step value is left
            // untouched.
            forgotStep.value = 2
            Toast.makeText(context, res?.message ?: "OTP terkirim!", Toast.LENGTH_SHORT).show()
        } else {
            forgotErrorMsg.value = res?.message ?: "Gagal mengirim OTP ke email."
        }
    }
    override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
        // The throwable's message is inserted by a string template, so a null message shows as the
        // text "null".
        forgotLoading.value = false; forgotErrorMsg.value = "Koneksi server gagal: ${t.message}"
    }
}
