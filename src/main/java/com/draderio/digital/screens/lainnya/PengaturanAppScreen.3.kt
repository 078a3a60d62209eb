package com.draderio.digital.screens.lainnya

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.draderio.digital.R

@Composable
fun PengaturanAppScreen(navController: NavController) {
    val c = LocalFinanceColors.current
    val cardShape = RoundedCornerShape(16.dp)

    // ── Dynamic accent color seragam: biru ──────────────────────────────────────
    val accentColor = Color(0xFF2563EB)          // biru utama
    // Any background with luminance below 0.5 counts as dark. This flag only picks the divider
    // color below.
    val isDark = c.background.luminance() < 0.5f
    val textPrimary = c.textPrimary
    val textMuted = c.textMuted

    // ── Translations ────────────────────────────────────────────────────────────
    val tTheme = stringResource(R.string.theme)
    val tLang = stringResource(R.string.language)
    val tDisplayLang = stringResource(R.string.settings)

    // ── State ───────────────────────────────────────────────────────────────────
    var selectedTheme by remember { mutableStateOf("system") }
    // Both choices use remember, not rememberSaveable, so they return to "system" and "id" when
    // this screen leaves composition or the activity is recreated.
    var selectedLang  by remember { mutableStateOf("id") }
    var showThemeDialog by remember { mutableStateOf(false) }
    var showLangDialog  by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .padding(horizontal = 0.dp)
            .padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {

        Card(
            shape = cardShape,
            modifier = Modifier.padding(horizontal = 16.dp)
        ) {
            // Section: Tampilan
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(tDisplayLang, color = accentColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)

                // Theme row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { showThemeDialog = true }
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The content description is null because the text beside the icon already
                        // names the row.
                        Icon(Icons.Outlined.Palette, null, Modifier.size(20.dp), tint = textPrimary)
                        Spacer(Modifier.width(12.dp))
                        Text(tTheme, color = textPrimary, fontSize = 14.sp)
                    }
                    // Shows the raw stored value ("system") rather than a translated label. With
                    // SpaceBetween it sits at the row's right edge.
                    Text(
                        selectedTheme,
                        color = textMuted, fontSize = 13.sp, fontWeight = FontWeight.Medium
                    )
                }

                // The divider is dark grey on dark backgrounds and light grey otherwise, so it
                // stays faint against either palette.
                Divider(color = if (isDark) Color(0xFF2A2E3D) else Color(0xFFF0F2F5))

                // Language row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { showLangDialog = true }
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Language, null, Modifier.size(20.dp), tint = textPrimary)
                        Spacer(Modifier.width(12.dp))
                        Text(tLang, color = textPrimary, fontSize = 14.sp)
                    }
                    // Shows the raw language code, "id" at first.
                    Text(
                        selectedLang,
                        color = textMuted, fontSize = 13.sp, fontWeight = FontWeight.Medium
                    )
                }
            }
        }

        // The column's spacedBy(12.dp) also applies before this spacer, so the card ends up 12 +
        // 16 = 28dp above the bottom.
        Spacer(Modifier.height(16.dp))
    }
}
