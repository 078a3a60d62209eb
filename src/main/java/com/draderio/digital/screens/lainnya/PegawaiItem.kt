/*
 * Renders one staff card and turns state changes made inside PenggunaCardContent into actions.
 * Raising showDialog is forwarded to the parent's onEdit, and emptying rowList triggers a server
 * delete followed by onDelete. The card receives mutable holders instead of callbacks, and two
 * LaunchedEffects keyed on their values react to each change.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One staff row of PenggunaScreen, drawn by PenggunaCardContent. Its edit opens the screen's dialog
 * through onEdit; its delete removes the employee on the server and then calls onDelete.
 */
@Composable
fun PegawaiItem(
    pegawai: Pegawai,
    cardColor: Color,
    storeName: String,
    context: Context,
    isEn: Boolean,
    textDark: Color,
    textMuted: Color,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // The card writes into these holders; the effects below hand each change on.
    val editing = remember { mutableStateOf<Pegawai?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    // Keyed on pegawai, so a new employee object for this row starts again from a one-element
    // list. Only an empty list leads to a delete.
    val rowList = remember(pegawai) { mutableStateOf(listOf(pegawai)) }

    // The flag is reset before onEdit so that the next raise from the card counts as a fresh
    // change. The dialog itself lives in PenggunaScreen.
    LaunchedEffect(showDialog.value) {
        if (showDialog.value) {
            showDialog.value = false
            onEdit()
        }
    }
    LaunchedEffect(rowList.value) {
        if (rowList.value.isEmpty()) {
            // Whether the server accepts, refuses or cannot be reached, onDelete is still called,
            // so the parent reloads and the row matches the server again. Only a refusal or a
            // failure shows a toast, and a refusal prefers the server's message.
            PegawaiApi.create().deletePegawai(pegawai.id, storeName).enqueue(object : Callback<PegawaiResponse> {
                override fun onResponse(call: Call<PegawaiResponse>, response: Response<PegawaiResponse>) {
                    if (!(response.isSuccessful && response.body()?.status == "success")) {
                        Toast.makeText(context, response.body()?.message ?: if (isEn) "Failed to delete" else "Gagal menghapus", Toast.LENGTH_SHORT).show()
                    }
                    onDelete()
                }
                override fun onFailure(call: Call<PegawaiResponse>, t: Throwable) {
                    Toast.makeText(context, if (isEn) "Connection failed" else "Koneksi gagal", Toast.LENGTH_SHORT).show()
                    onDelete()
                }
            })
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardColor)
    ) {
        // The four string holders are remembered for this item alone and start empty. They are
        // passed to the card alongside editing, isLoading and the two holders watched above.
        PenggunaCardContent(
            pegawai, storeName, context, isEn, textDark, textMuted, editing,
            remember { mutableStateOf("") }, remember { mutableStateOf("") }, remember { mutableStateOf("") }, remember { mutableStateOf("") },
            showDialog, isLoading, rowList
        )
    }
}
