/*
 * Holds the shared look of the Lainnya screens. Palette picks light or dark colours and Indonesian
 * or English text from GlobalAppConfig, and ScreenHeader draws the back button, title and subtitle
 * with them. Screens build a Palette from their context and pass it to ScreenHeader and to their
 * own widgets.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.GlobalAppConfig

/**
 * Theme and language of the screens below, read from GlobalAppConfig when a screen is drawn.
 */
internal class Palette(context: Context) {
    /**
     * Only an exact match of the stored theme string gives the dark colours; any other value gives
     * the light ones.
     */
    val isDark = GlobalAppConfig.getTheme(context) == "Gelap (Dark)"
    /**
     * Only the exact value "English" switches the text to English; anything else gives Indonesian.
     */
    val isEn = GlobalAppConfig.getLanguage(context) == "English"
    /**
     * The colours are fixed when the Palette is built, so a theme change appears only on a
     * recomposition that builds a new Palette.
     */
    val bg = if (isDark) Color(0xFF12141C) else Color(0xFFF7F8FC)
    val card = if (isDark) Color(0xFF1E222D) else Color.White
    val textDark = if (isDark) Color(0xFFF7F8FC) else Color(0xFF202331)
    val muted = if (isDark) Color(0xFFB0B4C3) else Color(0xFF737784)

    /**
     * Takes the Indonesian text first and the English second: t("Simpan", "Save") gives "Save"
     * when isEn is true.
     */
    fun t(id: String, en: String) = if (isEn) en else id

    // Text field colours: the typed text and the label readable in either theme.
    @Composable
    fun fieldColors() = OutlinedTextFieldDefaults.colors(
        focusedTextColor = textDark, unfocusedTextColor = textDark,
        focusedLabelColor = PrimaryBlue, unfocusedLabelColor = muted, focusedBorderColor = PrimaryBlue, unfocusedBorderColor = muted
    )
}

// The header of the Lainnya screens: round back button, title and subtitle.
@Composable
internal fun ScreenHeader(title: String, subtitle: String, p: Palette, onBack: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        // The whole 44 dp circle is the touch target for onBack.
        Box(modifier = Modifier.size(44.dp).background(p.card, CircleShape).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
            Text(text = "‹", color = PrimaryBlue, fontSize = 34.sp, textAlign = TextAlign.Center)
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the title and subtitle the width left over after the button and the
        // spacer.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = p.textDark, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = p.muted, fontSize = 13.sp)
        }
    }
}
