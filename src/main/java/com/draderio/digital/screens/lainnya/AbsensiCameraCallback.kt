/*
 * Handles the server's reply to recording an attendance action. A reply counts as success only
 * when the HTTP call succeeded and the body's status is "success". Then a toast confirms it and
 * loadData refreshes the shared Compose state passed in at construction. Anything else shows an
 * error toast and changes no state.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class AbsensiCameraCallback(
    private val context: Context,
    private val action: String,
    private val currentRole: String?,
    private val currentName: String?,
    private val todayStr: String?,
    private val isLoading: MutableState<Boolean>,
    private val filterDate: MutableState<String>,
    private val allRecords: MutableState<List<AbsensiRecord>>,
    private val record: MutableState<AbsensiRecord>
) : Callback<AbsensiResponse> {
    override fun onResponse(
        call: Call<AbsensiResponse>,
        response: Response<AbsensiResponse>
    ) {
        val resBody = response.body()
        // A successful HTTP response with a null body, or with any status other than "success",
        // goes to the else branch.
        if (response.isSuccessful && resBody?.status == "success") {
            Toast.makeText(context, "Absen $action berhasil dicatat!", Toast.LENGTH_SHORT).show()
            loadData(
                currentRole,
                currentName,
                todayStr,
                isLoading,
                filterDate,
                allRecords,
                record
            )
        } else {
            // Shows the server's own message first; a null body or null message falls back to the
            // fixed text.
            val message: String = resBody?.message ?: "Gagal mencatat absen"
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Nothing is reloaded.
     */
    override fun onFailure(call: Call<AbsensiResponse>, t: Throwable) {
        Toast.makeText(
            context,
            "Gagal terhubung ke server. Periksa jaringan Anda.",
            Toast.LENGTH_LONG
        ).show()
    }
}
