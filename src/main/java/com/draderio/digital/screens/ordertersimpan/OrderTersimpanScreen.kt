/*
 * Shows the orders saved through OrderStore as a themed list, with a dialog for saving the current
 * cart under a name. The list is read from OrderStore once into a remembered state holder and
 * re-read only by refresh() after a successful save. The same holder is passed to each row, so
 * rows share the screen's view of the saved orders. Back navigation and continuing an order are
 * left to the caller's onBack and onContinue callbacks.
 */
package com.draderio.digital.screens.ordertersimpan

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.GlobalAppConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun OrderTersimpanScreen(onBack: () -> Unit, onContinue: () -> Unit) {
    val context = LocalContext.current
    // Dark colours are used only when the stored theme equals this exact label; any other value,
    // including an unknown one, gives the light palette.
    val dark = GlobalAppConfig.getTheme(context) == "Gelap (Dark)"
    val bg = if (dark) Color(0xFF12141C) else Color(0xFFF7F8FC)
    val card = if (dark) Color(0xFF1E222D) else Color.White
    val text = if (dark) Color(0xFFF7F8FC) else Color(0xFF202331)
    val muted = if (dark) Color(0xFFB0B4C3) else Color(0xFF737784)
    // remember keeps the first read across recompositions, so the list goes stale unless something
    // assigns orders.value again, as refresh() does.
    val orders = remember { mutableStateOf(OrderStore.getAll(context)) }
    val showName = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }

    fun refresh() { orders.value = OrderStore.getAll(context) }

    Column(Modifier.fillMaxSize().background(bg)) {
        Row(Modifier.fillMaxWidth().padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("‹", fontSize = 34.sp, color = Color(0xFF7954A8), modifier = Modifier.clickable { onBack() })
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("Order Tersimpan", color = text, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("Simpan order untuk dilanjutkan nanti", color = muted, fontSize = 12.sp)
            }
            // The name is cleared before the dialog opens so text typed for an earlier save does
            // not carry over.
            Button(onClick = { name.value = ""; showName.value = true }, shape = RoundedCornerShape(14.dp)) { Text("+ Baru") }
        }

        // An empty list swaps the LazyColumn for a centred placeholder message.
        if (orders.value.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Belum ada order tersimpan", color = muted) }
        } else {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Compose needs item keys to be unique within the list, so two saved orders with
                // the same id would fail here; stable keys also keep each row's state attached to
                // its order when the list changes.
                items(orders.value, key = { it.id }) { item ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(card),
                        elevation = CardDefaults.cardElevation(6.dp)
                    ) {
                        SavedOrderRowContent(context, item, onContinue, text, muted, orders)
                    }
                }
            }
        }
    }

    // The dialog sits outside the Column and is drawn over the screen; dismissing it or pressing
    // Batal closes it without saving.
    if (showName.value) {
        // The dialog closes and the list reloads only when saveCurrentCart returns true; on false
        // it stays open with the typed name kept.
        AlertDialog(onDismissRequest = { showName.value = false }, confirmButton = {
            Button(onClick = {
                if (OrderStore.saveCurrentCart(context, name.value)) { showName.value = false; refresh() }
            }) { Text("Simpan") }
        }, dismissButton = { TextButton(onClick = { showName.value = false }) { Text("Batal", color = muted) } }, title = { Text("Simpan Keranjang", color = text) }, text = {
            OutlinedTextField(value = name.value, onValueChange = { name.value = it }, singleLine = true, label = { Text("Nama order") }, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = text, unfocusedTextColor = text, focusedLabelColor = Color(0xFF3157A5), unfocusedLabelColor = muted))
        }, containerColor = card)
    }
}

/**
 * Takes epoch milliseconds and formats them with the Indonesian locale, so month abbreviations
 * come out in Indonesian and hours use the 24-hour clock. A new SimpleDateFormat is built on every
 * call, so no formatter instance is shared between callers.
 */
internal fun formatDate(value: Long): String = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.Builder().setLanguage("id").setRegion("ID").build()).format(Date(value))
