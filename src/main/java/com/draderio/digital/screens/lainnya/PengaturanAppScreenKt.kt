package com.draderio.digital.screens.lainnya

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.draderio.digital.GlobalAppConfig

fun showSyncToast(context: Context) {
    Toast.makeText(context, "Data tersinkronisasi dengan server lokal", Toast.LENGTH_SHORT).show()
}

fun closeThemeDialog(showThemeDialog: MutableState<Boolean>) {
    showThemeDialog.value = false
}

@Composable
fun ThemeTitle(
    isEn: Boolean,
    textPrimary: Color
) {
    Text(if (isEn) "Select App Theme" else "Pilih Tema Aplikasi", color = textPrimary, fontWeight = FontWeight.Bold)
}

@Composable
fun ThemeOptions(
    isEn: Boolean,
    context: Context,
    selectedTheme: MutableState<String>,
    showThemeDialog: MutableState<Boolean>,
    onThemeChanged: () -> Unit,
    accentBlue: Color
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Each label is also the value written to selectedTheme and passed to
        // GlobalAppConfig.setTheme, so renaming an entry changes that value, not just the text.
        val themes = listOf("Terang (Light)", "Gelap (Dark)")
        // The click updates selectedTheme and calls setTheme before closing the dialog and calling
        // onThemeChanged, so the callback already sees the new selection. The toast names the
        // theme by its label in either language.
        themes.forEach { theme ->
            TextButton(
                onClick = {
                    selectedTheme.value = theme
                    GlobalAppConfig.setTheme(context, theme)
                    showThemeDialog.value = false
                    onThemeChanged()

                    val toastMsg = if (isEn) "Theme set to $theme" else "Tema diatur ke $theme"
                    Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(theme, color = accentBlue, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

@Composable
fun CloseThemeButton(
    tClose: String,
    showThemeDialog: MutableState<Boolean>,
    textPrimary: Color
) {
    TextButton(onClick = { showThemeDialog.value = false }) {
        Text(tClose, color = textPrimary, fontWeight = FontWeight.Bold)
    }
}

fun closeLangDialog(showLangDialog: MutableState<Boolean>) {
    showLangDialog.value = false
}

@Composable
fun LanguageTitle(
    textPrimary: Color
) {
    // The title shows both languages at once, so unlike ThemeTitle it takes no isEn flag.
    Text("Pilih Bahasa / Select Language", color = textPrimary, fontWeight = FontWeight.Bold)
}
