/*
 * Handles the server's reply to deleting an attendance record. Only an HTTP success whose body
 * status is "success" clears the selected detail record and reloads the data through loadData with
 * the shared state. A refusal and a network failure both show the same error toast and leave the
 * state as it was.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// --- Aksi Hapus Absen ---

internal class AbsensiDeleteCallback(
    private val context: Context,
    private val selectedDetailRecord: MutableState<AbsensiRecord?>,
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
        // A refusal is a failure too: the selection stays and no reload happens.
        if (!(response.isSuccessful && response.body()?.status == "success")) {
            Toast.makeText(context, "Gagal menghapus absen", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(context, "Absen berhasil dihapus. Pegawai dapat absen ulang.", Toast.LENGTH_SHORT).show()
        // The selection is cleared before the reload, so it no longer points at the deleted
        // record.
        selectedDetailRecord.value = null
        loadData(
            currentRole,
            currentName,
            todayStr,
            isLoading,
            filterDate,
            allRecords,
            record
        )
    }

    /**
     * The selection and the loaded records stay as they are, the same as on a refusal.
     */
    override fun onFailure(call: Call<AbsensiResponse>, t: Throwable) {
        Toast.makeText(context, "Gagal menghapus absen", Toast.LENGTH_SHORT).show()
    }
}
