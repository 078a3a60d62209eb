/*
 * Draws one expense entry as a full-width card row. The left column shows the description, a
 * category chip next to the date, and the amount in red as a negative rupiah figure. Two icon
 * buttons may appear on the right. The function keeps no state of its own: every MutableState it
 * receives belongs to the caller and is only handed on to onEditClick or onDeleteClick when a
 * button is tapped. The caller, the handlers and this row therefore share the same form and dialog
 * state.
 */
package com.draderio.digital.screens.pengeluaran

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.screens.biaya.PrimaryBlue
import com.draderio.digital.screens.biaya.TextRed
import com.draderio.digital.screens.biaya.rupiah

/**
 * Declared on ColumnScope, so it can only be called from inside a Column, such as a card body.
 */
@Composable
fun ColumnScope.PengeluaranCardContent(
    isKasir: Boolean,
    item: PengeluaranModel,
    textColor: Color,
    isDark: Boolean,
    mutedColor: Color,
    editingId: MutableState<String>,
    inputKeterangan: MutableState<String>,
    inputKategori: MutableState<String>,
    inputJumlah: MutableState<String>,
    inputTanggal: MutableState<String>,
    selectedPaymentMethod: MutableState<String>,
    attachedImageUri: MutableState<Uri?>,
    message: MutableState<String>,
    showDialog: MutableState<Boolean>,
    itemToDelete: MutableState<PengeluaranModel?>
) {
    Row(
        modifier          = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width left after the buttons are measured, so a
        // long description wraps instead of pushing the buttons off the card.
        Column(modifier = Modifier.weight(1f)) {
            Text(item.keterangan, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The chip background switches with isDark, and the edit button reuses the same
                // colour pair so the two match.
                Surface(shape = RoundedCornerShape(6.dp), color = if (isDark) Color(0xFF2A3447) else Color(0xFFEEF3FF)) {
                    KategoriLabel(item)
                }
                Spacer(Modifier.width(8.dp))
                Text(item.tanggal, color = mutedColor, fontSize = 11.sp)
            }
            Spacer(Modifier.height(6.dp))
            // Whatever rupiah returns for item.jumlah gets a leading minus and the Rp prefix, so
            // every entry reads as money going out.
            Text("-Rp ${rupiah(item.jumlah)}", color = TextRed, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }

        // Tombol Edit & Hapus — sembunyikan untuk akun kasir
        if (!isKasir) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .background(if (isDark) Color(0xFF2A3447) else Color(0xFFEEF3FF), RoundedCornerShape(8.dp))
                        .clickable { onEditClick(item, editingId, inputKeterangan, inputKategori, inputJumlah, inputTanggal, selectedPaymentMethod, attachedImageUri, message, showDialog) },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Outlined.Edit, "Edit", tint = PrimaryBlue, modifier = Modifier.size(18.dp))
                }
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .background(Color(if (isDark) 0xFF4A252A else 0xFFFFEBEE), RoundedCornerShape(8.dp))
                        .clickable { onDeleteClick(item, itemToDelete) },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Outlined.Delete, "Hapus", tint = TextRed, modifier = Modifier.size(18.dp))
                }
            }
        }
    }
}
