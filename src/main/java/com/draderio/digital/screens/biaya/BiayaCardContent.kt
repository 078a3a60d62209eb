/*
 * Draws the body of one expense card: name, category with date, and payment method on the left,
 * and the amount with edit and delete buttons on the right. The composable holds no state of its
 * own. The caller passes in MutableState holders that it shares with the edit dialog and the
 * expense list. Edit copies the item into the form fields, decodes its image for preview and opens
 * the dialog. Delete swaps listBiaya for a filtered copy. The fallbacks "Operasional" and "Tunai"
 * appear both on the card and in the prefilled form, so the two always match.
 */
package com.draderio.digital.screens.biaya

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
internal fun ColumnScope.BiayaCardContent(
    item: BiayaModel,
    textDark: Color,
    textMuted: Color,
    context: Context,
    isEn: Boolean,
    editingBiayaId: MutableState<String?>,
    inputJumlah: MutableState<String>,
    inputNama: MutableState<String>,
    inputKategori: MutableState<String>,
    inputTanggal: MutableState<String>,
    inputMetode: MutableState<String>,
    inputGambarBase64: MutableState<String?>,
    previewBitmap: MutableState<Bitmap?>,
    message: MutableState<String?>,
    showDialog: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    listBiaya: MutableState<List<BiayaModel>>
) {
    // The left column has weight 1f, so it takes only the width left over after the right column
    // is measured. A long name then wraps instead of pushing the amount off the card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // KOLOM A: KONTEN UTAMA / TEKS (Menyesuaikan Lebar secara Horizontal)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = item.nama, color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(2.dp))
            // A null kategori is shown as "Operasional", the same fallback the edit button writes
            // into inputKategori.
            Text(
                text = "Kategori: ${item.kategori ?: "Operasional"} | ${item.tanggal}",
                color = textMuted, fontSize = 11.sp
            )
            Text(
                text = "Metode: ${item.metodePembayaran ?: "Tunai"}", color = textMuted, fontSize = 11.sp
            )
        }

        // KOLOM B: NOMINAL & AKSI (Rata Kanan)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = "Rp ${rupiah(item.jumlah)}",
                color = TextRed,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Spacer(Modifier.height(6.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Every input field is filled before showDialog turns true, so the dialog reads
                // the item's values from its first frame. The item id goes into editingBiayaId.
                // When gambar is null, the safe call sets previewBitmap to null, which clears any
                // preview left from an earlier edit. Setting message to null stops text from a
                // previous dialog from showing again.
                IconButton(
                    onClick = {
                        editingBiayaId.value = item.id
                        inputJumlah.value = item.jumlah.toMoneyStr()
                        inputNama.value = item.nama
                        inputKategori.value = item.kategori ?: "Operasional"
                        inputTanggal.value = item.tanggal
                        inputMetode.value = item.metodePembayaran ?: "Tunai"

                        inputGambarBase64.value = item.gambar
                        previewBitmap.value = item.gambar?.base64ToBitmap()

                        message.value = null
                        showDialog.value = true
                    }, modifier = Modifier.size(28.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Edit,
                        contentDescription = null,
                        tint = GreenIcon,
                        modifier = Modifier.size(18.dp)
                    )
                }

                // Delete keeps every entry whose id differs from this item's id, so all entries
                // sharing that id are removed together. The list is replaced with a new list
                // rather than changed in place, which makes the MutableState report a change and
                // redraw the observing screen. The toast text is English when isEn is true and
                // Indonesian otherwise.
                IconButton(
                    onClick = {
                        isLoading.value = true
                        listBiaya.value = listBiaya.value.filter { biaya -> biaya.id != item.id }
                        isLoading.value = false
                        Toast.makeText(context, if (isEn) "Data Deleted" else "Data dihapus.", Toast.LENGTH_SHORT).show()
                    }, modifier = Modifier.size(28.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = null,
                        tint = TextRed,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
    }
}
