/*
 * Renders a scrollable, two-card privacy policy screen in Compose, tinted by a light or dark
 * palette picked from the stored theme setting. PrivacyPolicyScreen reads the theme on each
 * composition, derives five colors from it and hands the two text colors down to PolicySection,
 * which draws each numbered heading and paragraph. The back control only invokes the caller's
 * onBack lambda, so navigation stays with the caller. The contact button passes a fixed chat URL
 * to openExternalUrl, which fires a VIEW intent and falls back to a short toast when the intent
 * cannot be started.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Surface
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
fun PrivacyPolicyScreen(onBack: () -> Unit) {
    // LocalContext supplies the Context used both for reading the theme setting and, later, for
    // launching the external intent from the button's click handler.
    val context = LocalContext.current
    // The theme is not wrapped in remember, so every recomposition of this screen calls getTheme
    // again; a changed setting shows up on the next recomposition.
    val theme = GlobalAppConfig.getTheme(context)
    // Dark mode is chosen only on an exact match with this label; any other value falls back to
    // the light palette.
    val isDark = theme == "Gelap (Dark)"

    // Each color is a pair picked by isDark, e.g. the page background becomes 0xFF12141C in dark
    // mode and 0xFFF7F8FC in light mode; the accent PrimaryBlue is used unchanged in both.
    val backgroundColor = if (isDark) Color(0xFF12141C) else Color(0xFFF7F8FC)
    val cardColor = if (isDark) Color(0xFF1E222D) else Color.White
    val textDark = if (isDark) Color(0xFFF7F8FC) else Color(0xFF202331)
    val textMuted = if (isDark) Color(0xFFB0B4C3) else Color(0xFF737784)
    val dividerColor = if (isDark) Color(0xFF2A2E3D) else Color(0xFFF0F2F5)

    // The outer Column stacks a fixed app bar above the list, so the bar stays put while only the
    // list below it scrolls.
    Column(modifier = Modifier.fillMaxSize().background(backgroundColor)) {
        // App Bar Custom
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = cardColor,
            shadowElevation = 1.dp
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 38 dp rounded box is the whole tap target for going back; clip comes before
                // background so the 8% tinted fill follows the rounded corners, and clickable
                // comes after clip so its ripple is clipped too.
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(PrimaryBlue.copy(alpha = 0.08f))
                        .clickable { onBack() },
                    contentAlignment = Alignment.Center
                ) {
                    Text("‹", color = PrimaryBlue, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(14.dp))
                Column {
                    Text("Kebijakan Privasi", color = textDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text("Komitmen perlindungan data dan privasi pengguna", color = textMuted, fontSize = 12.sp)
                }
            }
        }

        // weight(1f) hands the list the height left below the bar, which is the region it scrolls
        // within.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The list holds exactly two items: all six policy sections live in this first card,
            // and the contact card follows.
            item {
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = cardColor)
                ) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Sections are composed in a fixed order with their numbering written into
                        // the title strings, so inserting or removing one means renumbering the
                        // later titles by hand.
                        PolicySection(
                            title = "1. Penyimpanan Data",
                            content = "Semua data transaksi, produk, inventaris, profil toko, dan catatan operasional Anda disimpan secara aman di server lokal/cloud terenkripsi. Kami menerapkan sistem arsip berkala (backup database) untuk mencegah risiko kehilangan data akibat kerusakan perangkat.",
                            textDark = textDark,
                            textMuted = textMuted
                        )
                        // A divider sits between each pair of sections but none after the last,
                        // giving five dividers for six sections.
                        Divider(thickness = 1.dp, color = dividerColor)

                        PolicySection(
                            title = "2. Penggunaan Data",
                            content = "Data yang Anda masukkan (seperti rincian penjualan, harga modal, dan data operasional toko) murni digunakan untuk memproses jalannya aplikasi POS (Point of Sale), mencetak struk transaksi, serta menyusun laporan rekapitulasi keuangan dan laba rugi secara otomatis. Kami tidak memperjualbelikan data bisnis Anda kepada pihak ketiga manapun.",
                            textDark = textDark,
                            textMuted = textMuted
                        )
                        Divider(thickness = 1.dp, color = dividerColor)

                        PolicySection(
                            title = "3. Penanganan Data",
                            content = "Kami melindungi kerahasiaan informasi bisnis Anda dengan protokol keamanan ketat, termasuk pembatasan hak akses berbasis peran (role-based access) antara pemilik toko dan pegawai/kasir. Akses koneksi komunikasi antara aplikasi seluler dan server dilindungi dengan enkripsi standar industri.",
                            textDark = textDark,
                            textMuted = textMuted
                        )
                        Divider(thickness = 1.dp, color = dividerColor)

                        PolicySection(
                            title = "4. Penghapusan Data",
                            content = "Anda memiliki hak penuh atas data toko Anda. Jika Anda ingin menghapus catatan transaksi tertentu, memulihkan data yang dibatalkan, atau menghapus seluruh akun dan database secara permanen dari server kami, Anda dapat mengajukan permintaan resmi melalui kontak dukungan teknis kami.",
                            textDark = textDark,
                            textMuted = textMuted
                        )
                        Divider(thickness = 1.dp, color = dividerColor)

                        PolicySection(
                            title = "5. Kontak Kami",
                            content = "Jika Anda memiliki pertanyaan, kendala, atau permintaan khusus terkait kebijakan privasi ini, silakan hubungi tim pengembang melalui saluran resmi berikut:\n\n• WhatsApp: 081200000000\n• Email: support@mail.example",
                            textDark = textDark,
                            textMuted = textMuted
                        )
                        Divider(thickness = 1.dp, color = dividerColor)

                        PolicySection(
                            title = "6. Alamat",
                            content = "Kantor Layanan & Pengembangan Sistem Draderio:\n\nJl. Raya Bisnis Digital No. 45, Kompleks Teknologi Informasi, Indonesia.",
                            textDark = textDark,
                            textMuted = textMuted
                        )
                    }
                }
            }

            // This second card inverts the scheme: PrimaryBlue fills it and white text sits on
            // top, in both light and dark themes.
            item {
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = PrimaryBlue)
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("Ada Pertanyaan Soal Privasi?", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(4.dp))
                        Text("Tim kami siap melayani klarifikasi data Anda.", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
                        Spacer(Modifier.height(12.dp))
                        // The URL carries a prefilled, percent-encoded message in its text query
                        // parameter; the click goes through openExternalUrl, so a missing handler
                        // app yields a toast instead of an uncaught exception.
                        Button(
                            onClick = { openExternalUrl(context, "https://wa.me/6281200000000?text=Halo%20Admin%20Draderio,%20saya%20ingin%20bertanya%20mengenai%20kebijakan%20privasi.") },
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color.White)
                        ) {
                            Text("Hubungi Admin via WhatsApp", color = PrimaryBlue, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
                // Adds 20 dp after the contact card on top of the list's 20 dp content padding,
                // leaving extra room at the very bottom of the scroll.
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}

/**
 * Draws one policy block: a bold 14 sp heading in PrimaryBlue over a 12 sp body in the muted
 * color, stacked 6 dp apart.
 */
@Composable
private fun PolicySection(title: String, content: String, textDark: Color, textMuted: Color) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = title,
            color = PrimaryBlue,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        // lineHeight 18 sp is 1.5 times the 12 sp font size, spacing out long paragraphs; newline
        // characters inside content, such as the blank lines in the contact section, render as
        // line breaks.
        Text(
            text = content,
            color = textMuted,
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
    }
}

/**
 * Opens a URL through whichever app handles ACTION_VIEW for it; internal visibility lets other
 * code in this module reuse it.
 */
internal fun openExternalUrl(context: Context, url: String) {
    // startActivity throws, for example ActivityNotFoundException, when no installed app can
    // handle the intent; the catch turns that into a short toast.
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    } catch (e: Exception) {
        // Every exception type reaches this same message and e is discarded, so the user is not
        // told why the link failed to open.
        Toast.makeText(context, "Tidak dapat membuka tautan.", Toast.LENGTH_SHORT).show()
    }
}
