/*
 * Renders one row of a list of other income: the item's description, its date and a green amount
 * prefixed with "+Rp", plus edit and delete icon boxes shown only when isKasir is false. The class
 * keeps the item, theme colours and the screen's MutableState holders. It never writes those
 * holders itself; it passes them to the edit and delete click handlers, which are remembered per
 * item. Callers must render it inside a Column, because the operator is declared as an extension
 * on ColumnScope.
 */
package com.draderio.digital.screens.pendapatan

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.PendapatanModel
import com.draderio.digital.screens.biaya.PrimaryBlue
import com.draderio.digital.screens.biaya.TextGreen
import com.draderio.digital.screens.biaya.TextRed
import com.draderio.digital.screens.biaya.rupiah

/**
 * The calling screen owns every MutableState here. Whatever the click handlers write into them
 * reaches any other code that reads the same holders, so callers must pass the shared instances,
 * not copies.
 */
internal class PendapatanLainItemContent(
    private val isKasir: Boolean,
    private val item: PendapatanModel,
    private val textColor: Color,
    private val mutedColor: Color,
    private val isDark: Boolean,
    private val editingId: MutableState<String?>,
    private val nominalInput: MutableState<String>,
    private val noteInput: MutableState<String>,
    private val paymentMethod: MutableState<String>,
    private val dateInput: MutableState<String>,
    private val attachedImageUri: MutableState<Uri?>,
    private val errorMessage: MutableState<String?>,
    private val showForm: MutableState<Boolean>,
    private val itemToDelete: MutableState<PendapatanModel?>
) {
    /**
     * As a member extension, invoke can only be called where both this instance and a ColumnScope
     * are in scope as receivers.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the text column all the width the action buttons leave. Long
            // descriptions then wrap instead of pushing the icons out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    item.keterangan,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = textColor
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    item.tanggal,
                    fontSize = 11.sp,
                    color = mutedColor
                )
                Spacer(Modifier.height(6.dp))
                // The plus sign and green colour are fixed, so every item rendered here reads as
                // income. The number itself is formatted by rupiah.
                Text(
                    "+Rp ${rupiah(item.jumlah)}",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = TextGreen
                )
            }
            // Edit and delete actions are hidden for the cashier role
            if (!isKasir) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // The handler is keyed only on item, so it is rebuilt when the row gets a
                    // different item. A new state holder passed for the same item would keep the
                    // old handler.
                    val onEdit = remember(item) {
                        EditPendapatanClick(item, editingId, nominalInput, noteInput, paymentMethod, dateInput, attachedImageUri, errorMessage, showForm)
                    }
                    // The 36dp box is the tap target, twice the 18dp icon, and its background
                    // follows isDark.
                    Box(
                        Modifier
                            .size(36.dp)
                            .background(
                                if (isDark) Color(0xFF2A3447) else Color(0xFFEEF3FF),
                                RoundedCornerShape(8.dp)
                            )
                            .clickable(onClick = onEdit),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Outlined.Edit, "Edit", tint = PrimaryBlue, modifier = Modifier.size(18.dp))
                    }
                    // Delete gives the handler only the item and itemToDelete, none of the form
                    // fields that edit receives.
                    val onDelete = remember(item) { DeletePendapatanClick(item, itemToDelete) }
                    Box(
                        Modifier
                            .size(36.dp)
                            .background(
                                if (isDark) Color(0xFF4A252A) else Color(0xFFFFEBEE),
                                RoundedCornerShape(8.dp)
                            )
                            .clickable(onClick = onDelete),
                        contentAlignment = Alignment.Center
                    ) {
                        // "Hapus" is the content description that accessibility services read for
                        // this icon.
                        Icon(Icons.Outlined.Delete, "Hapus", tint = TextRed, modifier = Modifier.size(18.dp))
                    }
                }
            }
        }
    }
}
