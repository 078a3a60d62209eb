/*
 * Builds the "more" menu screen as one scrolling list: a header, three titled cards of menu rows,
 * and a separate logout card. Each composition reads the theme and language strings from
 * GlobalAppConfig, turns them into two flags, and from those picks every colour and every label.
 * Tapping "Store Profile" calls onNavigateToProfileToko. Every other row passes a fixed Indonesian
 * key to onMenuClick, so the caller does the routing. MenuSectionTitle draws the small heading
 * above each card, and MoreMenuItem draws each tappable row.
 */
package com.draderio.digital.screens.lainnya

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.GlobalAppConfig

@Composable
fun LainnyaScreen(
    onNavigateToProfileToko: () -> Unit,
    onMenuClick: (title: String) -> Unit
) {
    // The context is read from the composition here so that the settings lookups below can use it.
    val context = LocalContext.current
    // The settings are read again on every recomposition. Dark mode turns on only when the stored
    // theme is exactly "Gelap (Dark)"; any other value, including a differently spelled one, gives
    // the light palette.
    val globalTheme = GlobalAppConfig.getTheme(context)
    val globalLang = GlobalAppConfig.getLanguage(context)
    val isDark = globalTheme == "Gelap (Dark)"
    // English text is used only when the stored language equals "English". Every other value falls
    // back to the Indonesian strings.
    val isEn = globalLang == "English"

    // Colors
    val bg = if (isDark) Color(0xFF12141C) else Color(0xFFF7F8FC)
    // Each colour below has a dark and a light value chosen by the same isDark flag, so adding a
    // colour means giving both values.
    val cardBg = if (isDark) Color(0xFF1E222D) else Color(0xFFFFFFFF)
    val txtMain = if (isDark) Color(0xFFF7F8FC) else Color(0xFF202331)
    val txtSub = if (isDark) Color(0xFFB0B4C3) else Color(0xFF737784)
    val lineColor = if (isDark) Color(0xFF2A2E3D) else Color(0xFFF0F2F5)

    // Arrangement.spacedBy puts 14dp between list items. Spacers placed inside an item add to that
    // gap rather than replace it.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(bg),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // ── Header Section ──
        item {
            // The 6dp bottom padding plus the list's 14dp item spacing gives 20dp between the
            // subtitle and the first section heading.
            Column(modifier = Modifier.padding(bottom = 6.dp)) {
                Text(
                    text = if (isEn) "MORE" else "LAINNYA",
                    color = txtMain,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = if (isEn) "Manage store, settings, and support features" else "Kelola toko, pengaturan, dan fitur pendukung",
                    color = txtSub,
                    fontSize = 13.sp
                )
            }
        }

        // ── Section 1: Toko & Operasional ──
        item {
            // The title passed in is shown uppercased by MenuSectionTitle, so it is written here
            // in normal case.
            MenuSectionTitle(
                title = if (isEn) "Store & Operational" else "Toko & Operasional",
                textMuted = txtSub
            )
        }
        item {
            // With elevation set to 0dp, the card stands out from the background only through the
            // cardBg and bg colours, so these two must stay different in both themes.
            Card(
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                Column {
                    // This is the only row that uses the dedicated navigation callback; every
                    // other row goes through onMenuClick with a string key.
                    MoreMenuItem(
                        icon = "🏪",
                        title = if (isEn) "Store Profile" else "Profil Toko",
                        subtitle = if (isEn) "Store name, logo, address, and business info" else "Nama toko, logo, alamat, dan info usaha",
                        iconBg = if (isDark) Color(0xFF2A374F) else Color(0xFFE3EDF8),
                        textDark = txtMain,
                        textMuted = txtSub,
                        onClick = onNavigateToProfileToko
                    )
                    // Dividers are placed only between rows, never after the last one. Three
                    // dividers separate four rows.
                    Divider(thickness = 1.dp, color = lineColor)
                    // The key "Pengguna & Hak Akses" sent to onMenuClick is different from both
                    // displayed titles. Routing depends on the key, not on the label, so editing
                    // the label text does not change where the tap leads.
                    MoreMenuItem(
                        icon = "👥",
                        title = if (isEn) "Users & Staff" else "Pengguna & Pegawai",
                        subtitle = if (isEn) "Manage staff list and access rights" else "Kelola daftar pegawai dan hak akses",
                        iconBg = if (isDark) Color(0xFF1B382B) else Color(0xFFE2F4EE),
                        textDark = txtMain,
                        textMuted = txtSub,
                        onClick = { onMenuClick("Pengguna & Hak Akses") }
                    )
                    Divider(thickness = 1.dp, color = lineColor)
                    MoreMenuItem(
                        icon = "📋",
                        title = if (isEn) "Staff Attendance" else "Absensi & Staf",
                        subtitle = if (isEn) "Manage attendance for cashiers, admins, and staff" else "Kelola absensi kehadiran kasir, admin, dan staf",
                        iconBg = if (isDark) Color(0xFF4A3B2A) else Color(0xFFFFF3E0),
                        textDark = txtMain,
                        textMuted = txtSub,
                        onClick = { onMenuClick("Absensi & Staf") }
                    )
                    Divider(thickness = 1.dp, color = lineColor)
                    MoreMenuItem(
                        icon = "📉",
                        title = if (isEn) "Operational Cost" else "Biaya Operasional",
                        subtitle = if (isEn) "Record and manage operational expenses" else "Catat dan kelola pengeluaran operasional",
                        iconBg = if (isDark) Color(0xFF3B1E22) else Color(0xFFFEECEB),
                        textDark = txtMain,
                        textMuted = txtSub,
                        onClick = { onMenuClick("Biaya Operasional") }
                    )
                }
            }
        }

        // ── Section 2: Perangkat & Data ──
        item {
            // The 4dp spacer plus the 14dp list spacing leaves 18dp above this heading, a little
            // more than the gap between other items.
            Spacer(Modifier.height(4.dp))
            MenuSectionTitle(
                title = if (isEn) "Devices & Data" else "Perangkat & Data",
                textMuted = txtSub
            )
        }
        item {
            Card(
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                Column {
                    MoreMenuItem(
                        icon = "🖨️",
                        title = if (isEn) "Devices & Printer" else "Perangkat & Printer",
                        subtitle = if (isEn) "Bluetooth thermal printer settings EPPOS" else "Pengaturan printer thermal Bluetooth EPPOS",
                        iconBg = if (isDark) Color(0xFF2A374F) else Color(0xFFE3EDF8),
                        textDark = txtMain,
                        textMuted = txtSub,
                        onClick = { onMenuClick("Perangkat & Printer") }
                    )
                    Divider(thickness = 1.dp, color = lineColor)
                    MoreMenuItem(
                        icon = "🗑️",
                        title = if (isEn) "Deleted Sales" else "Penjualan Dihapus",
                        subtitle = if (isEn) "Transaction cancellation history & data restore" else "Riwayat pembatalan transaksi & restore data",
                        iconBg = if (isDark) Color(0xFF3B1E22) else Color(0xFFFEECEB),
                        textDark = txtMain,
                        textMuted = txtSub,
                        onClick = { onMenuClick("Penjualan Dihapus") }
                    )
                    Divider(thickness = 1.dp, color = lineColor)
                    // The displayed title is the same in both languages, but the key sent is "Data
                    // & Backup". A handler matching on this key must use that exact string.
                    MoreMenuItem(
                        icon = "💾",
                        title = if (isEn) "Export & Import Data" else "Export & Import Data",
                        subtitle = if (isEn) "Excel, PDF, and MySQL Database Backup" else "Excel, PDF, dan Backup Database MySQL",
                        iconBg = if (isDark) Color(0xFF1B382B) else Color(0xFFE2F4EE),
                        textDark = txtMain,
                        textMuted = txtSub,
                        onClick = { onMenuClick("Data & Backup") }
                    )
                }
            }
        }

        // ── Section 3: Sistem & Akun ──
        item {
            Spacer(Modifier.height(4.dp))
            MenuSectionTitle(
                title = if (isEn) "System & Account" else "Sistem & Akun",
                textMuted = txtSub
            )
        }
        item {
            Card(
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                Column {
        // Each key below is a fixed Indonesian string that does not change with isEn, so
        // onMenuClick receives the same value in either language.
        MoreMenuItem(
            icon = "⚙️",
            title = if (isEn) "App Settings" else "Pengaturan Aplikasi",
            subtitle = if (isEn) "Theme, language, notifications, and security" else "Tema, bahasa, notifikasi, dan keamanan",
            iconBg = if (isDark) Color(0xFF2A2E3D) else Color(0xFFF2F4F8),
            textDark = txtMain,
            textMuted = txtSub,
            onClick = { onMenuClick("Pengaturan Aplikasi") }
        )
        Divider(thickness = 1.dp, color = lineColor)
        MoreMenuItem(
            icon = "⭐",
            title = if (isEn) "Upgrade Premium" else "Upgrade Premium",
            subtitle = if (isEn) "Activate complete features without limits" else "Aktifkan fitur lengkap tanpa batas",
            iconBg = if (isDark) Color(0xFF4A3B2A) else Color(0xFFFFF8E1),
            textDark = txtMain,
            textMuted = txtSub,
            onClick = { onMenuClick("Upgrade Premium") }
        )
        Divider(thickness = 1.dp, color = lineColor)
        // The key "Panduan Aplikasi" differs from both displayed titles for this row.
        MoreMenuItem(
            icon = "📖",
            title = if (isEn) "Help & Support" else "Bantuan & Support",
            subtitle = if (isEn) "App guide, feedback, and contacts" else "Panduan aplikasi, feedback, dan kontak",
            iconBg = if (isDark) Color(0xFF2A374F) else Color(0xFFE3EDF8),
            textDark = txtMain,
            textMuted = txtSub,
            onClick = { onMenuClick("Panduan Aplikasi") }
        )
        Divider(thickness = 1.dp, color = lineColor)
        MoreMenuItem(
            icon = "🔒",
            title = if (isEn) "Privacy Policy" else "Kebijakan Privasi",
            subtitle = if (isEn) "Data storage, usage, and privacy terms" else "Penyimpanan, penggunaan, dan keamanan data",
            iconBg = if (isDark) Color(0xFF2A374F) else Color(0xFFE3EDF8),
            textDark = txtMain,
            textMuted = txtSub,
            onClick = { onMenuClick("Kebijakan Privasi") }
        )
                }
            }
        }

        // ── Logout Section ──
        item {
            Spacer(Modifier.height(6.dp))
            // The card's clickable and the inner row's onClick both send "Keluar / Logout", so the
            // handler gets the same key whichever one handles the tap.
            Card(
                modifier = Modifier.clickable { onMenuClick("Keluar / Logout") },
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // This is the only row that sets titleColor; the fixed red is used in both themes
                // instead of txtMain.
                MoreMenuItem(
                    icon = "🚪",
                    title = if (isEn) "Logout" else "Keluar / Logout",
                    subtitle = if (isEn) "Logout from current account session" else "Keluar dari sesi akun saat ini",
                    iconBg = if (isDark) Color(0xFF3B1E22) else Color(0xFFFEECEB),
                    titleColor = Color(0xFFD32F2F),
                    textDark = txtMain,
                    textMuted = txtSub,
                    onClick = { onMenuClick("Keluar / Logout") }
                )
            }
            // The 20dp spacer comes on top of the list's 20dp bottom content padding, leaving
            // extra room below the last card.
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Draws a small bold heading in the muted colour. String.uppercase() is locale-independent, so
 * "Toko & Operasional" becomes "TOKO & OPERASIONAL" whatever the device locale is.
 */
@Composable
private fun MenuSectionTitle(title: String, textMuted: Color) {
    Text(
        text = title.uppercase(),
        modifier = Modifier.padding(start = 4.dp, bottom = 2.dp),
        color = textMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Lays out one row: an emoji on a rounded tinted square, then the title and subtitle, then a
 * chevron. titleColor defaults to Color.Unspecified, which means "use textDark". Callers can set
 * it to override the title colour for a single row.
 */
@Composable
private fun MoreMenuItem(
    icon: String,
    title: String,
    subtitle: String,
    iconBg: Color,
    titleColor: Color = Color.Unspecified,
    textDark: Color,
    textMuted: Color,
    onClick: () -> Unit
) {
    // clickable comes before padding in the modifier chain, so the whole padded row, edges
    // included, responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // clip is applied before background, so the tint is painted inside the 12dp rounded shape
        // and not as a plain square.
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(iconBg),
            contentAlignment = Alignment.Center
        ) { Text(icon, fontSize = 20.sp) }

        Spacer(Modifier.width(14.dp))

        // weight(1f) gives the text column all the width that is left, which keeps the chevron
        // pinned to the right edge and lets long subtitles wrap instead of pushing it off.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = if (titleColor != Color.Unspecified) titleColor else textDark,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(2.dp))
            Text(text = subtitle, color = textMuted, fontSize = 12.sp)
        }

        // The chevron is plain text in the muted colour, so it follows the theme with no separate
        // icon asset.
        Text(text = "›", color = textMuted, fontSize = 20.sp, fontWeight = FontWeight.Light)
    }
}
