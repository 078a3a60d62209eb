package com.draderio.digital.screens.lainnya

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.draderio.digital.GlobalAppConfig

// Body of the language dialog: one full-width button per language
@Composable
private fun languageOptions(
    context: Context,
    onThemeChanged: () -> Unit,
    selectedLang: MutableState<String>,
    showLangDialog: MutableState<Boolean>,
    accentBlue: Color
) {
    Column {
        // Each label is both the button text and the value stored by GlobalAppConfig.setLanguage,
        // so renaming a label changes what gets saved. A click saves the choice, closes the
        // dialog, then calls onThemeChanged; the toast stays in Indonesian whichever language is
        // picked.
        listOf("Bahasa Indonesia", "English").forEach { lang ->
            TextButton(
                onClick = {
                    selectedLang.value = lang
                    GlobalAppConfig.setLanguage(context, lang)
                    showLangDialog.value = false
                    onThemeChanged()
                    Toast.makeText(context, "Bahasa diubah ke $lang", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(lang, color = accentBlue, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

// Confirm button of the language dialog; it only closes the dialog
@Composable
private fun closeLangDialogButton(showLangDialog: MutableState<Boolean>, tClose: String, textPrimary: Color) {
    TextButton(onClick = { showLangDialog.value = false }) {
        Text(tClose, color = textPrimary, fontWeight = FontWeight.Bold)
    }
}

/**
 * Not composable, so any click lambda can call it to close the tone dialog.
 */
private fun hideSoundDialog(showSoundDialog: MutableState<Boolean>) {
    showSoundDialog.value = false
}

// Title of the transaction tone dialog
@Composable
private fun soundDialogTitle(isEn: Boolean, textPrimary: Color) {
    // The language comes only from isEn, not from the selected language label.
    Text(
        if (isEn) "Select Transaction Tone" else "Pilih Nada Suara Transaksi",
        color = textPrimary,
        fontWeight = FontWeight.Bold
    )
}
