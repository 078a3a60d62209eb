package com.draderio.digital.screens.pendapatan

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.draderio.digital.PendapatanModel
import com.draderio.digital.screens.biaya.rupiah

/**
 * Fills the shared form state with the tapped entry and opens the form in edit mode.
 */
internal class EditPendapatanClick(
    private val item: PendapatanModel,
    private val editingId: MutableState<String?>,
    private val nominalInput: MutableState<String>,
    private val noteInput: MutableState<String>,
    private val paymentMethod: MutableState<String>,
    private val dateInput: MutableState<String>,
    private val attachedImageUri: MutableState<Uri?>,
    private val errorMessage: MutableState<String?>,
    private val showForm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingId.value = item.id
        nominalInput.value = rupiah(item.jumlah)
        noteInput.value = item.keterangan
        dateInput.value = item.tanggal
        attachedImageUri.value = item.imageUri?.let { Uri.parse(it) }
        errorMessage.value = null
        showForm.value = true
    }
}

/**
 * Marks the tapped entry for deletion; the caller asks before deleting it.
 */
internal class DeletePendapatanClick(
    private val item: PendapatanModel,
    private val itemToDelete: MutableState<PendapatanModel?>
) : () -> Unit {
    override fun invoke() {
        itemToDelete.value = item
    }
}
