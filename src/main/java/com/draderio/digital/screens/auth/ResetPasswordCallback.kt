/*
 * Turns a password-reset call's outcome into Compose state the caller owns: each outcome clears
 * the loading flag, success toasts and closes the dialog, and anything else keeps the dialog open
 * with an error message.
 */
package com.draderio.digital.screens.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.draderio.digital.SaveResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ResetPasswordCallback(
    private val context: Context,
    private val forgotLoading: MutableState<Boolean>,
    private val showForgotPasswordDialog: MutableState<Boolean>,
    private val forgotErrorMsg: MutableState<String>
) : Callback<SaveResponse> {
    override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
        forgotLoading.value = false
        val res = response.body()
        // A 2xx reply whose body status is not "success", or whose body is null, falls to the
        // error branch.
        if (response.isSuccessful && res?.status == "success") {
            Toast.makeText(context, res?.message ?: "Password berhasil diubah!", Toast.LENGTH_LONG).show()
            showForgotPasswordDialog.value = false
        } else {
            forgotErrorMsg.value = res?.message ?: "Kode OTP salah atau tidak valid."
        }
    }
    override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
        forgotLoading.value = false; forgotErrorMsg.value = "Koneksi gagal: ${t.message}"
    }
}
