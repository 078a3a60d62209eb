/*
 * Sends a store's sales transactions to the backend through ApiService, loads their history and
 * cancels them by id. Save and load read the store name from StorePreferences and return early,
 * without a request, when it is blank. The cashier name comes from a session SharedPreferences
 * file, then the UserStore username, then "Kasir". Every request runs asynchronously through
 * Retrofit's enqueue and reports back only through the caller's callback; on failure a Toast is
 * shown before the callback receives false or an empty list. Only history loading retries.
 */
package com.draderio.digital.screens.transaksi

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.gson.Gson
import com.draderio.digital.ApiService
import com.draderio.digital.SaveResponse
import com.draderio.digital.StorePreferences
import com.draderio.digital.UserStore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TransactionStore {

    private const val SESSION_PREFS = "draderio_session"
    private const val KEY_CASHIER_NAME = "cashier_name"

    /**
     * The session value wins over the login username; each is trimmed and treated as absent when
     * empty, so a whitespace-only saved name falls through to the next source.
     */
    fun currentCashierName(context: Context): String {
        val sessionName = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)
            .getString(KEY_CASHIER_NAME, null)?.trim().takeIf { !it.isNullOrEmpty() }
        val loginName  = UserStore.getUsername(context).trim().takeIf { it.isNotEmpty() }
        return sessionName ?: loginName ?: "Kasir"
    }

    /**
     * An empty name is still written, but currentCashierName then ignores it and falls back.
     */
    fun setCurrentCashierName(context: Context, name: String) {
        context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_CASHIER_NAME, name.trim()).apply()
    }

    private fun currentStoreName(context: Context): String {
        return StorePreferences.getStoreName(context).trim()
    }

    fun saveToApi(
        context: Context,
        items: List<TransactionItem>,
        subtotal: Long,
        discount: Long,
        tax: Long,
        total: Long,
        paidAmount: Long,
        change: Long,
        paymentMethod: String,
        note: String,
        onComplete: (success: Boolean) -> Unit
    ) {
        val store = currentStoreName(context)
        // With no store name the callback receives false at once, so callers never wait on a
        // request that was not sent.
        if (store.isBlank()) {
            Toast.makeText(context, "Nama toko belum tersedia.", Toast.LENGTH_SHORT).show()
            onComplete(false)
            return
        }

        val now = System.currentTimeMillis()
        // The invoice number is the last eight digits of the epoch milliseconds, e.g.
        // 1700000012345 gives INV-00012345; the same time is also sent as the transaction
        // timestamp.
        val invoice = "INV-" + now.toString().takeLast(8)
        val cashier = currentCashierName(context)
        // The item list is serialized into a single JSON string and sent as one parameter, not as
        // structured fields.
        val itemsJson = Gson().toJson(items)

        ApiService.create().saveTransaksi(
            store, invoice, now, cashier,
            subtotal, discount, tax, total, paidAmount, change,
            paymentMethod, note, itemsJson
        ).enqueue(object : Callback<SaveResponse> {
            override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
                val body = response.body()
                // Success needs both an HTTP 2xx and a body status of "success"; a 2xx reply with
                // any other status takes the failure branch.
                if (response.isSuccessful && body?.status == "success") {
                    onComplete(true)
                } else {
                    // The Toast text comes from the server's message, then the raw error body,
                    // then a fixed text; the error body stream can be read only once.
                    val msg = body?.message ?: response.errorBody()?.string() ?: "Gagal menyimpan transaksi."
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    onComplete(false)
                }
            }
            override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
                // Transport errors such as a timeout or no network land here and show the
                // exception message in a longer Toast.
                Toast.makeText(context, "Koneksi Error: ${t.message}", Toast.LENGTH_LONG).show()
                onComplete(false)
            }
        })
    }

    fun getAllFromApi(
        context: Context,
        startDate: String? = null,
        endDate: String? = null,
        onResult: (List<StoredTransaction>) -> Unit
    ) {
        val store = currentStoreName(context)
        if (store.isBlank()) {
            Toast.makeText(context, "Nama toko belum tersedia.", Toast.LENGTH_SHORT).show()
            onResult(emptyList())
            return
        }
        // The attempt counter starts at 1, so the retry checks below allow at most three requests.
        getAllFromApiAttempt(store, startDate, endDate, onResult, context, attemptNumber = 1)
    }

    // Retries up to three attempts, waiting 700 ms times the attempt number between them.
    private fun getAllFromApiAttempt(
        store: String,
        startDate: String?,
        endDate: String?,
        onResult: (List<StoredTransaction>) -> Unit,
        context: Context,
        attemptNumber: Int
    ) {
        ApiService.create().getTransaksi(store, startDate, endDate, null)
            .enqueue(object : retrofit2.Callback<TransactionResponse> {
                override fun onResponse(
                    call: retrofit2.Call<TransactionResponse>,
                    response: retrofit2.Response<TransactionResponse>
                ) {
                    val body = response.body()
                    // A success reply with no data still gives the caller an empty list instead of
                    // null.
                    if (response.isSuccessful && body?.status == "success") {
                        onResult(body?.data ?: emptyList())
                    } else if (attemptNumber < 3) {
                        // A non-success reply is retried like a network failure, after 700 ms
                        // following attempt 1 and 1400 ms following attempt 2, posted on the main
                        // thread.
                        Handler(Looper.getMainLooper()).postDelayed({
                            getAllFromApiAttempt(store, startDate, endDate, onResult, context, attemptNumber + 1)
                        }, 700L * attemptNumber)
                    } else {
                        // After the third failed attempt the caller receives an empty list, the
                        // same result as a store with no transactions; only the Toast tells the
                        // two apart.
                        Toast.makeText(context, "Gagal memuat histori transaksi. Server tidak merespons dengan benar.", Toast.LENGTH_SHORT).show()
                        onResult(emptyList())
                    }
                }

                override fun onFailure(call: retrofit2.Call<TransactionResponse>, t: Throwable) {
                    if (attemptNumber < 3) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            getAllFromApiAttempt(store, startDate, endDate, onResult, context, attemptNumber + 1)
                        }, 700L * attemptNumber)
                    } else {
                        Toast.makeText(context, "Gagal terhubung ke server. Coba beberapa saat lagi.", Toast.LENGTH_SHORT).show()
                        onResult(emptyList())
                    }
                }
            })
    }

    /**
     * Unlike save and load, this needs no store name and identifies the transaction by its id
     * alone.
     */
    fun cancelInApi(context: Context, transactionId: Long, onComplete: (success: Boolean) -> Unit) {
        ApiService.create().cancelTransaksi(transactionId)
            .enqueue(object : Callback<SaveResponse> {
                override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
                    if (response.isSuccessful && response.body()?.status == "success") {
                        Toast.makeText(context, "Transaksi dibatalkan.", Toast.LENGTH_SHORT).show()
                        onComplete(true)
                    } else {
                        Toast.makeText(context, "Gagal membatalkan transaksi.", Toast.LENGTH_SHORT).show()
                        onComplete(false)
                    }
                }
                override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
                    Toast.makeText(context, "Koneksi Error: ${t.message}", Toast.LENGTH_LONG).show()
                    onComplete(false)
                }
            })
    }
}
