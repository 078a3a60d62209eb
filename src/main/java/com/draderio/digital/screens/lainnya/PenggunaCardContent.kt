/*
 * Draws one staff card row in a column: a role-coloured avatar, the name and phone with a masked
 * password, a role badge and, for any role other than "Owner", edit and delete buttons. The card
 * keeps no state of its own. All form, dialog, loading and list state lives in MutableState
 * holders owned by the caller. Edit copies the record into the shared form fields and then raises
 * the dialog flag. Delete rewrites the shared list directly and shows a Toast in English or
 * Indonesian, chosen by isEn.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.PenggunaCardContent(
    pegawai: Pegawai,
    storeName: String,
    context: Context,
    isEn: Boolean,
    textDark: Color,
    textMuted: Color,
    editingPegawai: MutableState<Pegawai?>,
    nameInput: MutableState<String>,
    phoneInput: MutableState<String>,
    passwordInput: MutableState<String>,
    roleInput: MutableState<String>,
    showDialog: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    pegawaiList: MutableState<List<Pegawai>>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar background tinted by role
        val avatarBackground = when (pegawai.role) {
            "Admin" -> Purple.copy(alpha = 0.1f)
            "Kasir" -> Green.copy(alpha = 0.1f)
            "Owner" -> PrimaryBlue.copy(alpha = 0.1f)
            else -> Color(0xFFFFF3E0)
        }
        // Roles match by exact, case-sensitive string, so "admin" gets the fixed fallback colours.
        // For example, "Kasir" puts Green at 0.1 alpha behind a Green icon at full opacity.
        Box(
            modifier = Modifier.size(44.dp).clip(CircleShape).background(avatarBackground),
            contentAlignment = Alignment.Center
        ) {
            val iconTint = when (pegawai.role) {
                "Admin" -> Purple
                "Kasir" -> Green
                "Owner" -> PrimaryBlue
                else -> Color(0xFFF57C00)
            }
            Icon(Icons.Outlined.Person, contentDescription = null, tint = iconTint)
        }
        Spacer(Modifier.width(14.dp))
        // Weight 1f gives the text column all leftover width, which keeps the badge and buttons
        // pinned to the right edge.
        Column(Modifier.weight(1f)) {
            Text(
                text = pegawai.name,
                color = textDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(2.dp))
            // The password always shows as six bullets whatever its real value, and only the phone
            // is read from the record, so neither the password nor its length is shown.
            Text(
                text = "Telp: " + pegawai.phone + " | Pass: " + "\u2022".repeat(6),
                color = textMuted,
                fontSize = 12.sp
            )
        }
        // Uses the same role-to-colour mapping as the avatar background, so a role's badge and
        // avatar tint always match.
        val badgeColor = when (pegawai.role) {
            "Admin" -> Purple.copy(alpha = 0.1f)
            "Kasir" -> Green.copy(alpha = 0.1f)
            "Owner" -> PrimaryBlue.copy(alpha = 0.1f)
            else -> Color(0xFFFFF3E0)
        }
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = badgeColor
        ) {
            Text(
                text = pegawai.role,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                fontSize = 11.sp
            )
        }
        // The owner account cannot be edited or deleted
        if (pegawai.role != "Owner") {
            Spacer(Modifier.width(8.dp))
            // Keyed on pegawai, so the handler is rebuilt when this row is bound to a different
            // record and never copies a stale one into the form.
            val onEdit = remember(pegawai) {
                {
                    editingPegawai.value = pegawai
                    nameInput.value = pegawai.name
                    phoneInput.value = pegawai.phone
                    // Cleared rather than filled, so the dialog opens with an empty password field
                    // for this employee.
                    passwordInput.value = ""
                    roleInput.value = pegawai.role
                    // Set after the form fields are filled, so the caller's dialog already has the
                    // record's values in its inputs.
                    showDialog.value = true
                }
            }
            IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Outlined.Edit, contentDescription = null)
            }
            val onDelete = remember(pegawai, storeName, context, isEn) {
                {
                    isLoading.value = true
                    // Keeps every entry not equal to pegawai, in the same order. If nothing
                    // matches, the list content is unchanged but the Toast below still shows.
                    pegawaiList.value = pegawaiList.value.filter { it != pegawai }
                    isLoading.value = false
                    // The message language follows isEn, one of the remember keys above, so a
                    // language switch rebuilds the handler with the new text.
                    Toast.makeText(
                        context,
                        if (isEn) "Employee deleted" else "Pegawai dihapus",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Outlined.Delete, contentDescription = null)
            }
        }
    }
}
