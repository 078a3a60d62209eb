/*
 * Lets the store pick one of three premium plans and ask the server for a QRIS payment for it.
 * Tapping a card sets the shared selection through UpgradeScreenPlanClick. The pay button clears
 * the previous result, sends the store name and the plan's code to requestQris, and stores either
 * the answer paired with its plan or an error text. The result card shows only while its plan is
 * still selected, so switching plans hides an answer for another plan, and switching back shows it
 * again.
 */
package com.draderio.digital.screens.lainnya

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.ApiService
import com.draderio.digital.QrisResponse
import com.draderio.digital.StorePreferences
import com.draderio.digital.screens.biaya.rupiah
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The cards appear in the order of this list. Plans are compared by equality both to mark the
 * selected card and to decide whether a stored answer belongs to the selection.
 */
private val plans = listOf(
    SubscriptionPlan("1 Bulan", "1_bulan", "Rp 49.000", "Rp 99.000", "Hemat 50%"),
    SubscriptionPlan("3 Bulan", "3_bulan", "Rp 129.000", "Rp 297.000", "Hemat 57%", isPopular = true),
    SubscriptionPlan("12 Bulan", "12_bulan", "Rp 399.000", "Rp 1.188.000", "Hemat 66%")
)

/**
 * Premium plans: pick one and ask the server for a QRIS payment (base price + unique code). The
 * answer only shows the amount to pay; nothing here turns premium on.
 */
@Composable
fun UpgradeScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val p = Palette(context)
    // first throws NoSuchElementException when no plan has isPopular set, so exactly one plan in
    // the list should keep that flag.
    val selectedPlan = remember { mutableStateOf(plans.first { it.isPopular }) }
    // The answer with the plan it was asked for: only the chosen plan's answer shows.
    var payment by remember { mutableStateOf<Pair<SubscriptionPlan, QrisResponse>?>(null) }
    // The error text from the last request; it is cleared when each new request starts.
    var message by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().background(p.bg)) {
        ScreenHeader("Upgrade Premium", p.t("Aktifkan fitur lengkap tanpa batas", "Unlock every feature"), p, onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                plans.forEach { plan ->
                    val selected = selectedPlan.value == plan
                    Card(
                        modifier = Modifier.weight(1f).clickable(onClick = UpgradeScreenPlanClick(plan, selectedPlan))
                            .border(2.dp, if (selected) Color(0xFFF59E0B) else Color.Transparent, RoundedCornerShape(14.dp)),
                        shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) { with(UpgradeScreenPlanCard(plan, selected)) { Content() } }
                }
            }
            // The error and the previous answer are both cleared first, so only the new request's
            // outcome shows. The plan is captured before the call, so a selection change during
            // the wait still pairs the answer with the plan it was requested for.
            Button(
                onClick = {
                    message = null
                    payment = null
                    val plan = selectedPlan.value
                    ApiService.create().requestQris(StorePreferences.getStoreName(context), plan.code).enqueue(object : Callback<QrisResponse> {
                        override fun onResponse(call: Call<QrisResponse>, response: Response<QrisResponse>) {
                            val body = response.body()
                            // An answer counts as a payment only when totalBayar is present,
                            // whatever the HTTP status. Otherwise the shown text is pesan, then
                            // message, then the fixed failure text; an HTTP error with no body
                            // gives that fixed text.
                            if (body?.totalBayar != null) payment = plan to body else message = body?.pesan ?: body?.message ?: p.t("Gagal membuat pembayaran", "Payment request failed")
                        }
                        override fun onFailure(call: Call<QrisResponse>, t: Throwable) {
                            // t.message may be null, and string concatenation then writes it as
                            // "null".
                            message = p.t("Koneksi gagal: ", "Connection failed: ") + t.message
                        }
                    })
                },
                modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
            ) { Text(p.t("Bayar ", "Pay ") + selectedPlan.value.title + " (QRIS)") }
            message?.let { Text(it, color = Red, fontSize = 13.sp) }
            payment?.takeIf { it.first == selectedPlan.value }?.second?.let { pay ->
                Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = p.card)) {
                    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Missing amounts show as 0 instead of hiding the line. The total shown is
                        // the server's totalBayar and is not recomputed here: with hargaDasar
                        // 49000 and kodeUnik 123, the total line shows whatever the server sent.
                        Text(p.t("Harga paket: Rp ", "Plan price: Rp ") + rupiah(pay.hargaDasar ?: 0), color = p.textDark)
                        // The unique code is printed as a plain number, not formatted through
                        // rupiah.
                        Text(p.t("Kode unik: ", "Unique code: ") + (pay.kodeUnik ?: 0), color = p.textDark)
                        Text(p.t("Total bayar: Rp ", "Total to pay: Rp ") + rupiah(pay.totalBayar ?: 0), color = PrimaryBlue, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        (pay.pesan ?: pay.message)?.let { Text(it, color = p.muted, fontSize = 12.sp) }
                    }
                }
            }
        }
    }
}
