/*
 * Lists the store's cancelled sales and lets each one be restored or deleted for good on the
 * server. A LaunchedEffect keyed on a reload counter fetches every transaction for the store name
 * held in StorePreferences. It keeps only the entries with canceled set and clears the loading
 * flag whether the call succeeds or fails. The restore and delete buttons share one callback that
 * shows the server's message and bumps the counter, so the list is fetched again after either
 * action. The body shows a spinner while loading, a notice when nothing is cancelled, and one card
 * per sale otherwise.
 */
package com.draderio.digital.screens.lainnya

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.widget.Toast
import com.draderio.digital.ApiService
import com.draderio.digital.SaveResponse
import com.draderio.digital.StorePreferences
import com.draderio.digital.screens.biaya.rupiah
import com.draderio.digital.screens.ordertersimpan.formatDate
import com.draderio.digital.screens.transaksi.StoredTransaction
import com.draderio.digital.screens.transaksi.TransactionResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The store's cancelled sales; each can be restored or deleted for good.
 */
@Composable
fun PenjualanDihapusScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Built again on every recomposition, so the theme and language follow whatever
    // GlobalAppConfig holds at that moment.
    val p = Palette(context)
    var list by remember { mutableStateOf(listOf<StoredTransaction>()) }
    var loading by remember { mutableStateOf(true) }
    // The counter's value means nothing by itself: each increment restarts the LaunchedEffect
    // below and so refetches the list.
    var reload by remember { mutableIntStateOf(0) }

    LaunchedEffect(reload) {
        // Set before each fetch, so a reload after an action shows the spinner instead of the old
        // list.
        loading = true
        ApiService.create().getTransaksi(StorePreferences.getStoreName(context)).enqueue(object : Callback<TransactionResponse> {
            override fun onResponse(call: Call<TransactionResponse>, response: Response<TransactionResponse>) {
                // A failed HTTP status, or a status other than "success", leaves the previous list
                // in place, and a missing data field gives an empty list. Only entries with
                // canceled true are kept: 10 transactions with 3 cancelled give 3 cards.
                if (response.isSuccessful && response.body()?.status == "success") list = response.body()?.data.orEmpty().filter { it.canceled }
                loading = false
            }
            // A connection failure keeps whatever list was already there and shows no message.
            override fun onFailure(call: Call<TransactionResponse>, t: Throwable) { loading = false }
        })
    }
    // Both actions reload the list after the server answers, and say what it answered.
    val afterAction = object : Callback<SaveResponse> {
        override fun onResponse(call: Call<SaveResponse>, response: Response<SaveResponse>) {
            response.body()?.message?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
            // Runs for any HTTP answer, including an error status, so only a connection failure
            // skips the reload.
            reload++
        }
        override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
            Toast.makeText(context, p.t("Koneksi gagal", "Connection failed"), Toast.LENGTH_SHORT).show()
        }
    }

    Column(Modifier.fillMaxSize().background(p.bg)) {
        ScreenHeader(p.t("Penjualan Dihapus", "Deleted Sales"), p.t("Riwayat pembatalan transaksi & restore data", "Cancelled transactions & restore"), p, onBack)
        when {
            loading -> CircularProgressIndicator(Modifier.padding(32.dp), color = PrimaryBlue)
            // Also reached when the first fetch failed, so a failed load looks the same as having
            // no cancelled sales.
            list.isEmpty() -> Text(p.t("Tidak ada penjualan yang dibatalkan", "No cancelled sales"), color = p.muted, modifier = Modifier.padding(20.dp))
            else -> LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keyed by id, so each card's state stays with its transaction when restored or
                // deleted entries drop out on reload.
                items(list, key = { it.id }) { t ->
                    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = p.card)) {
                        Column(Modifier.fillMaxWidth().padding(16.dp)) {
                            Text(t.invoice, color = p.textDark, fontWeight = FontWeight.Bold)
                            Text("${formatDate(t.createdAt)} · ${t.cashierName}", color = p.muted, fontSize = 12.sp)
                            Text("Rp ${rupiah(t.total)}", color = Red, fontWeight = FontWeight.Bold)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Both buttons send only the transaction id, and the list changes
                                // only when afterAction reloads it after the server answers.
                                TextButton(onClick = { ApiService.create().restoreTransaksi(t.id).enqueue(afterAction) }) { Text(p.t("Pulihkan", "Restore"), color = PrimaryBlue) }
                                TextButton(onClick = { ApiService.create().deleteTransaksi(t.id).enqueue(afterAction) }) { Text(p.t("Hapus Permanen", "Delete for good"), color = Red) }
                            }
                        }
                    }
                }
            }
        }
    }
}
