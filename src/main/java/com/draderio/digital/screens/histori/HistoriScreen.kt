/*
 * Loads every stored sale from the server through TransactionStore, drops the canceled ones and
 * lists the rest by createdAt, newest first. Each row's content comes from HistoriItemContent,
 * which is handed two shared holders, preview and toCancel. Putting a sale in either one opens the
 * receipt dialog or the cancel confirmation drawn after the list. A confirmed cancel goes to the
 * server and, when it succeeds, bumps reload, which runs the load again. receiptText builds the
 * receipt from the store profile, the sale and the receipt footer, and printing runs on an IO
 * coroutine with its result reported in a toast.
 */
package com.draderio.digital.screens.histori

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.StorePreferences
import com.draderio.digital.UserStore
import com.draderio.digital.screens.biaya.PrimaryBlue
import com.draderio.digital.screens.biaya.TextRed
import com.draderio.digital.screens.biaya.rupiah
import com.draderio.digital.screens.lainnya.AppSettingsStore
import com.draderio.digital.screens.lainnya.Palette
import com.draderio.digital.screens.ordertersimpan.formatDate
import com.draderio.digital.screens.transaksi.StoredTransaction
import com.draderio.digital.screens.transaksi.TransactionStore
import com.draderio.digital.utils.BluetoothPrinter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The store's sales, newest first: a tap shows a sale's lines, Owner and Admin cancel a sale after a
 * confirmation, and the print button opens its receipt, printed on the connected printer.
 */
@Composable
fun HistoriScreen() {
    val context = LocalContext.current
    val p = Palette(context)
    val role = UserStore.getRole(context)
    val username = UserStore.getUsername(context)
    val scope = rememberCoroutineScope()
    var sales by remember { mutableStateOf(listOf<StoredTransaction>()) }
    var loading by remember { mutableStateOf(true) }
    // Each increment restarts the LaunchedEffect below and so reloads the list; only a successful
    // cancel changes it.
    var reload by remember { mutableIntStateOf(0) }
    // Null means closed. These holders are handed to every row, and the dialogs at the bottom set
    // them back to null.
    val preview = remember { mutableStateOf<StoredTransaction?>(null) }
    val toCancel = remember { mutableStateOf<StoredTransaction?>(null) }

    LaunchedEffect(reload) {
        loading = true
        // The callback replaces the list as a whole: canceled sales are filtered out and the rest
        // are ordered by createdAt, largest first.
        TransactionStore.getAllFromApi(context) { all ->
            sales = all.filter { !it.canceled }.sortedByDescending { it.createdAt }
            loading = false
        }
    }

    Column(Modifier.fillMaxSize().background(p.bg)) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp)) {
            Text(p.t("HISTORI", "HISTORY"), color = p.textDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(p.t("Riwayat penjualan toko", "The store's sales"), color = p.muted, fontSize = 13.sp)
        }
        when {
            // Checked first, so during a reload the old list is hidden behind the spinner.
            loading -> CircularProgressIndicator(Modifier.padding(32.dp), color = PrimaryBlue)
            sales.isEmpty() -> Text(p.t("Belum ada penjualan", "No sales yet"), color = p.muted, modifier = Modifier.padding(20.dp))
            else -> LazyColumn(contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying rows by id keeps each row's expanded flag with its own sale when a reload
                // removes or reorders rows.
                items(sales, key = { it.id }) { sale ->
                    val expanded = remember { mutableStateOf(false) }
                    Card(
                        Modifier.fillMaxWidth().clickable { expanded.value = !expanded.value },
                        shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = p.card)
                    ) {
                        // HistoriItemContent returns a composable that is called at once with the
                        // Card's column scope. The fully-paid flag compares paidAmount with total,
                        // so a 48000 sale paid with 50000 passes and one paid with 40000 does not.
                        HistoriItemContent(
                            sale, p.textDark, p.muted, false, p.isEn, sale.paidAmount >= sale.total, username, p.isDark, role,
                            preview, toCancel, expanded, sale.subtotal
                        )(this)
                    }
                }
            }
        }
    }

    // The dialog closes before the request is sent. A failed cancel leaves the list as it was,
    // with no message.
    toCancel.value?.let { sale ->
        AlertDialog(
            onDismissRequest = { toCancel.value = null }, containerColor = p.card,
            title = { Text(p.t("Batalkan penjualan?", "Cancel this sale?"), color = p.textDark, fontWeight = FontWeight.Bold) },
            text = { Text(p.t("${sale.invoice} pindah ke Penjualan Dihapus.", "${sale.invoice} moves to Deleted Sales."), color = p.muted) },
            confirmButton = {
                TextButton(onClick = {
                    toCancel.value = null
                    TransactionStore.cancelInApi(context, sale.id) { ok -> if (ok) reload++ }
                }) { Text(p.t("Batalkan", "Cancel sale"), color = TextRed) }
            },
            dismissButton = { TextButton(onClick = { toCancel.value = null }) { Text(p.t("Tutup", "Close"), color = p.textDark) } }
        )
    }
    // remember(sale) builds the receipt once per previewed sale, so the text shown here and the
    // text sent to the printer are the same string.
    preview.value?.let { sale ->
        val receipt = remember(sale) { receiptText(context, sale) }
        AlertDialog(
            onDismissRequest = { preview.value = null }, containerColor = p.card,
            title = { Text(p.t("Struk ", "Receipt ") + sale.invoice, color = p.textDark, fontWeight = FontWeight.Bold) },
            text = { Text(receipt, color = p.textDark, fontFamily = FontFamily.Monospace, fontSize = 11.sp, modifier = Modifier.verticalScroll(rememberScrollState())) },
            confirmButton = {
                TextButton(onClick = {
                    if (BluetoothPrinter.connectedName == null) {
                        // With no connected printer, nothing is sent and the dialog stays open.
                        Toast.makeText(context, p.t("Belum ada printer terhubung (Perangkat & Printer)", "No printer connected (Devices & Printer)"), Toast.LENGTH_SHORT).show()
                        return@TextButton
                    }
                    scope.launch(Dispatchers.IO) {
                        // Runs on Dispatchers.IO because the Bluetooth write blocks. The coroutine
                        // belongs to this screen's scope and is cancelled if the screen leaves the
                        // composition.
                        val printed = BluetoothPrinter.print(receipt)
                        // Toasts are shown from the main thread, hence the switch back to it.
                        withContext(Dispatchers.Main) {
                            Toast.makeText(context, if (printed) p.t("Struk dicetak", "Receipt printed") else p.t("Gagal mencetak", "Printing failed"), Toast.LENGTH_SHORT).show()
                        }
                    }
                }) { Text(p.t("Cetak", "Print"), color = PrimaryBlue) }
            },
            dismissButton = { TextButton(onClick = { preview.value = null }) { Text(p.t("Tutup", "Close"), color = p.textDark) } }
        )
    }
}

// The receipt as the printer gets it: 32 columns, the store's header, the lines, totals and footer.
private fun receiptText(context: Context, sale: StoredTransaction): String {
    // 32 columns is the width every receipt line is laid out for.
    val rule = "-".repeat(32)
    // The right part is padded so the row fills 32 characters, with at least one space between the
    // parts. A 5-character left and a 9-character right get 18 spaces, but a 30-character left
    // pushes the row to 40 characters instead of cutting it.
    fun row(left: String, right: String) = left + right.padStart((32 - left.length).coerceAtLeast(right.length + 1))
    return buildString {
        // The store name always prints, while the tagline and address print only when they are not
        // blank.
        appendLine(StorePreferences.getStoreName(context))
        StorePreferences.getTagline(context).takeIf { it.isNotBlank() }?.let { appendLine(it) }
        StorePreferences.getAddress(context).takeIf { it.isNotBlank() }?.let { appendLine(it) }
        appendLine(rule)
        appendLine(sale.invoice)
        appendLine(formatDate(sale.createdAt))
        appendLine("Kasir: ${sale.cashierName}")
        appendLine(rule)
        // Each item takes two lines: its name, then quantity, unit price and line total, with the
        // amounts lacking the Rp prefix used in the totals.
        sale.items.forEach {
            appendLine(it.productName)
            appendLine(row("  ${it.quantity} x ${rupiah(it.price)}", rupiah(it.lineTotal)))
        }
        appendLine(rule)
        appendLine(row("Total", "Rp ${rupiah(sale.total)}"))
        appendLine(row("Bayar", "Rp ${rupiah(sale.paidAmount)}"))
        appendLine(row("Kembali", "Rp ${rupiah(sale.change)}"))
        appendLine(rule)
        // The footer is appended with no line break after it.
        append(AppSettingsStore.getReceiptFooter(context))
    }
}
