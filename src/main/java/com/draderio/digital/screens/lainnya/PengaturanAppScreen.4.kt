package com.draderio.digital.screens.lainnya

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

fun onSoundNotificationChanged(
    soundNotificationState: MutableState<Boolean>,
    context: Context,
    value: Boolean
) {
    // The on-screen state and the stored setting are both updated with the same value, so the
    // switch and the persisted preference agree.
    setSoundNotification(soundNotificationState, value)
    AppSettingsStore.setSoundEnabled(context, value)
    Toast.makeText(
        context,
        if (value) "Suara transaksi diaktifkan" else "Suara transaksi dimatikan",
        Toast.LENGTH_SHORT
    ).show()
}

/**
 * This only opens the tone dialog; the sound setting itself does not change here.
 */
fun onSoundRowClick(showSoundDialogState: MutableState<Boolean>) {
    setShowSoundDialog(showSoundDialogState, true)
}

@Composable
fun RowScope.changeToneLabel(isEn: Boolean) {
    Text(if (isEn) "Change Tone" else "Ubah Suara", fontSize = 11.sp)
}

@Composable
fun ColumnScope.ReceiptSettingsContent(
    tReceipt: String,
    tReceiptDesc: String,
    isEn: Boolean,
    isAdminOrOwner: Boolean,
    isDark: Boolean,
    textPrimary: Color,
    textMuted: Color,
    accentBlue: Color,
    footerSaveStatusMessageState: MutableState<String?>,
    receiptFooterTextState: MutableState<String>,
    isSavingFooterState: MutableState<Boolean>,
    context: Context
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            tReceipt,
            color = accentBlue,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            tReceiptDesc,
            color = textMuted,
            fontSize = 11.sp
        )

        // Footer text input — editable only by admin/owner
        OutlinedTextField(
            value = receiptFooterTextState.value,
            onValueChange = { newText -> onFooterTextChanged(isAdminOrOwner, receiptFooterTextState, footerSaveStatusMessageState, newText) },
            enabled = isAdminOrOwner,
            modifier = Modifier.fillMaxWidth(),
            label = { footerLabel(isAdminOrOwner, isEn) },
            maxLines = 3,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = textPrimary,
                unfocusedTextColor = textPrimary,
                disabledTextColor = textMuted,
                focusedContainerColor = if (isDark) Color(0xFF252D3D) else Color(0xFFF8FAFC),
                unfocusedContainerColor = if (isDark) Color(0xFF252D3D) else Color(0xFFF8FAFC),
                focusedLabelColor = accentBlue,
                unfocusedLabelColor = textMuted,
                disabledLabelColor = textMuted
            )
        )

        // Save button — visible only to admin/owner
        if (isAdminOrOwner) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Reading the state once into a local val lets the null check smart-cast msg to
                // String for the Text below.
                val msg = footerSaveStatusMessageState.value
                if (msg != null) {
                    // The message colour depends on its wording: any text containing "Berhasil"
                    // shows green, and anything else, including English text, shows red.
                    Text(
                        msg,
                        color = if (msg.contains("Berhasil")) Color(0xFF188653) else Color(0xFFB54B4B),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                } else {
                    // A tiny placeholder keeps two children in the row, so SpaceBetween still
                    // pushes the button to the right edge when there is no message.
                    Spacer(Modifier.width(1.dp))
                }
                Button(
                    onClick = { onSaveFooterClick(context, isSavingFooterState, receiptFooterTextState, isEn, footerSaveStatusMessageState) },
                    enabled = !isSavingFooterState.value,
                    colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                    shape = RoundedCornerShape(10.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    // The label and progress display follow isSavingFooterState, so they update
                    // when that flag changes.
                    footerSaveButtonContent(isEn, isSavingFooterState)
                }
            }
        }
    }
}
