/*
 * Handles the store-data reply by reading a receipt footer from the StoreResponse data through
 * reflection. A non-blank footer is put into Compose state and saved through AppSettingsStore for
 * the active store. Failures and blank values leave both unchanged.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import androidx.compose.runtime.MutableState
import com.draderio.digital.StoreResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReceiptFooterResponseCallback(
    private val context: Context,
    private val receiptFooterTextDelegate: MutableState<String>
) : Callback<StoreResponse?> {
    override fun onResponse(call: Call<StoreResponse?>, response: Response<StoreResponse?>) {
        if (response.isSuccessful && response.body()?.data != null) {
            val dataToko = response.body()?.data
            // Baca nilai receipt_footer dari server (dukung dua variasi key)
            val serverFooter = try {
                // Looks up the getter for a receipt_footer property. If that method is missing,
                // the exception becomes null and the elvis tries the camel-case getter.
                dataToko?.javaClass?.getMethod("getReceipt_footer")?.invoke(dataToko) as? String
            } catch (e: Exception) {
                null
            } ?: try {
                dataToko?.javaClass?.getMethod("getReceiptFooter")?.invoke(dataToko) as? String
            } catch (e: Exception) {
                null
            }
            // A null or blank server value keeps the local footer instead of wiping it.
            if (!serverFooter.isNullOrBlank()) {
                receiptFooterTextDelegate.value = serverFooter
                // Persist to SharedPreferences
                AppSettingsStore.setReceiptFooter(context, serverFooter)
            }
        }
    }

    override fun onFailure(call: Call<StoreResponse?>, t: Throwable) {
        // Errors are ignored
    }

}
