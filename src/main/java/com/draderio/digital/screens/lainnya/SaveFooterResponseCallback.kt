/*
 * Finishes a footer save request. Both outcomes clear the saving flag and set a status message, in
 * English or Indonesian as isEn chooses. The save counts as done only on an HTTP success whose
 * body status equals "success", which also shows a toast.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.draderio.digital.SaveResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SaveFooterResponseCallback(
    private val isEn: Boolean,
    private val context: Context,
    private val isSavingFooterDelegate: MutableState<Boolean>,
    private val footerSaveStatusMessageDelegate: MutableState<String?>
) : Callback<SaveResponse?> {
    override fun onResponse(call: Call<SaveResponse?>, response: Response<SaveResponse?>) {
        // The flag is cleared first, so the UI leaves its saving state whatever the body holds.
        isSavingFooterDelegate.value = false
        if (response.isSuccessful && response.body()?.status == "success") {
            footerSaveStatusMessageDelegate.value =
                if (isEn) "✓ Successfully saved!" else "✓ Berhasil disimpan!"
            Toast.makeText(context, "Pesan penutup struk berhasil disimpan ke server", Toast.LENGTH_SHORT).show()
        } else {
            footerSaveStatusMessageDelegate.value =
                if (isEn) "✗ Failed to save" else "✗ Gagal menyimpan"
        }
    }

    /**
     * Network errors and body conversion errors arrive here instead of onResponse, and they get
     * the connection message.
     */
    override fun onFailure(call: Call<SaveResponse?>, t: Throwable) {
        isSavingFooterDelegate.value = false
        footerSaveStatusMessageDelegate.value =
            if (isEn) "✗ Connection error" else "✗ Koneksi error"
    }

}
