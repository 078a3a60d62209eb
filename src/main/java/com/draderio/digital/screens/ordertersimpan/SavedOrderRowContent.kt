/*
 * Draws one saved-order row with the order's name, its product count and its formatted creation
 * date on the left, then two clickable labels. "Lanjutkan" passes the order to
 * OrderStore.continueOrder and then calls onContinue. "Hapus" deletes the order by id and reloads
 * the shared orders state through refresh, so the list redraws.
 */
package com.draderio.digital.screens.ordertersimpan

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SavedOrderRowContent(
    context: Context,
    order: SavedOrder,
    onContinue: () -> Unit,
    textColor: Color,
    mutedColor: Color,
    orders: MutableState<List<SavedOrder>>
) {
    Row(modifier = Modifier.fillMaxWidth().padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the text column take all the width the two action labels leave over.
        Column(modifier = Modifier.weight(1f)) {
            Text(order.name, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("${order.items.size} jenis produk", color = mutedColor, fontSize = 12.sp)
            Text(formatDate(order.createdAt), color = mutedColor, fontSize = 11.sp)
        }
        Text("Lanjutkan", Modifier.clickable {
            // continueOrder runs before onContinue, so the callback fires only after the store
            // call has returned.
            OrderStore.continueOrder(context, order)
            onContinue()
        }.padding(8.dp), color = Color(0xFF3157A5))
        // refresh runs after delete, so the list is read again only once the delete call has
        // returned.
        Text("Hapus", Modifier.clickable { OrderStore.delete(context, order.id); refresh(context, orders) }.padding(8.dp), color = Color(0xFFB54B4B))
    }
}

// Re-reads the stored orders into the list state.
internal fun refresh(context: Context, orders: MutableState<List<SavedOrder>>) {
    // Assigning a new list to value, rather than changing the old one, is what makes Compose
    // readers of orders redraw.
    orders.value = OrderStore.getAll(context)
}
