/*
 * Renders one restock record as a padded column: a header row with the added quantity and the
 * formatted date, then a line naming who restocked. Text colours come from the caller, except the
 * quantity line's fixed green.
 */
package com.draderio.digital.screens.produk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class RestockItemContent(
    private val item: ProductRestockStore.RestockItem,
    private val textPrimary: Color,
    private val textMuted: Color,
) {
    @Composable
    fun Content(card: ColumnScope) {
        Column(modifier = Modifier.padding(10.dp)) {
            // SpaceBetween pins the quantity to the left edge and the date to the right across the
            // full width.
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                Text(text = "Tambah Stok: +${item.qty}", color = Color(0xFF188653), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // A new formatter is built on every recomposition, and the Indonesian locale sets
                // the month abbreviations; Date reads item.date as milliseconds since the epoch.
                val fmt = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale("id", "ID"))
                Text(text = fmt.format(Date(item.date)), color = textMuted, fontSize = 11.sp)
            }
            // Adds a 2dp gap between the header row and the restocked-by line.
            Spacer(Modifier.height(2.dp))
            Text(text = "Direstok oleh: ${item.by}", color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
