/*
 * Holds the click handlers and a small label for the expense list. onEditClick copies a tapped
 * entry into the form's shared state and opens the dialog. onDeleteClick records the entry that
 * the caller confirms before deleting. The caller owns the states and passes them in, so these
 * functions only write to them.
 */
package com.draderio.digital.screens.pengeluaran

import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.screens.biaya.PrimaryBlue
import com.draderio.digital.screens.biaya.rupiah

/**
 * Shows the entry's category in small PrimaryBlue text.
 */
@Composable
internal fun KategoriLabel(item: PengeluaranModel) {
    Text(item.kategori, color = PrimaryBlue, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
}

// Fills the shared form state with the tapped entry and opens the dialog in edit mode.
internal fun onEditClick(
    item: PengeluaranModel,
    editingId: MutableState<String>,
    inputKeterangan: MutableState<String>,
    inputKategori: MutableState<String>,
    inputJumlah: MutableState<String>,
    inputTanggal: MutableState<String>,
    selectedPaymentMethod: MutableState<String>,
    attachedImageUri: MutableState<Uri?>,
    message: MutableState<String>,
    showDialog: MutableState<Boolean>
) {
    editingId.value = item.id
    inputKeterangan.value = item.keterangan
    inputKategori.value = item.kategori
    // The amount goes through rupiah, so the field holds the formatted text, not the raw number.
    inputJumlah.value = rupiah(item.jumlah)
    inputTanggal.value = item.tanggal
    attachedImageUri.value = item.imageUri?.let { Uri.parse(it) }
    // The message state is non-null, so an empty string is what clears it here.
    message.value = ""
    showDialog.value = true
}

// Marks the tapped entry for deletion; the caller asks before deleting it.
internal fun onDeleteClick(item: PengeluaranModel, itemToDelete: MutableState<PengeluaranModel?>) {
    itemToDelete.value = item
}
