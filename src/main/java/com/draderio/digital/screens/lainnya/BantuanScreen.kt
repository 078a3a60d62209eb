/*
 * Builds the Help & Support screen: a scrolling column under a shared header that holds two cards.
 * The guide card lists each menu with one line of help. The contact card has a button that hands a
 * fixed WhatsApp link with a prefilled message to openExternalUrl. Every piece of visible text
 * goes through p.t, with an Indonesian text first and an English one second, so both languages sit
 * side by side in one call.
 */
package com.draderio.digital.screens.lainnya

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Help & Support: one line on each tab and Lainnya menu, and a WhatsApp button for feedback to the
 * number of the privacy policy's contact card.
 */
@Composable
fun BantuanScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Palette is built from the context on each composition. It supplies the bg, card, textDark
    // and muted colors used below, as well as the t text chooser.
    val p = Palette(context)
    // Pairs of menu title and help line, drawn in this order. Titles that read the same in both
    // languages, such as Kasir, Produk or Upgrade Premium, are plain strings rather than p.t
    // calls. Adding a menu means adding one pair here with both texts.
    val guide = listOf(
        "Kasir" to p.t("Ketuk atau scan produk ke keranjang, lalu bayar; simpan keranjang sebagai order.", "Tap or scan products into the cart, then pay; save a cart as an order."),
        "Produk" to p.t("Tambah, ubah, hapus dan restok produk beserta gambarnya.", "Add, edit, delete and restock products with their image."),
        "Histori" to p.t("Lihat penjualan, batalkan penjualan dan cetak struk.", "See sales, cancel a sale and print its receipt."),
        p.t("Profil Toko", "Store Profile") to p.t("Nama, tagline, alamat dan logo toko.", "The store's name, tagline, address and logo."),
        p.t("Pengguna & Pegawai", "Users & Staff") to p.t("Kelola pegawai dan perannya.", "Manage staff and their roles."),
        p.t("Absensi & Staf", "Staff Attendance") to p.t("Absen masuk dan pulang dengan foto dan lokasi.", "Check in and out with a photo and location."),
        p.t("Biaya Operasional", "Operational Cost") to p.t("Catat pengeluaran toko.", "Record the store's expenses."),
        p.t("Perangkat & Printer", "Devices & Printer") to p.t("Hubungkan printer thermal Bluetooth.", "Connect a Bluetooth thermal printer."),
        p.t("Penjualan Dihapus", "Deleted Sales") to p.t("Pulihkan atau hapus permanen penjualan yang dibatalkan.", "Restore or delete cancelled sales for good."),
        "Export & Import Data" to p.t("Laporan CSV dan PDF, backup dan restore database.", "CSV and PDF reports, database backup and restore."),
        p.t("Pengaturan Aplikasi", "App Settings") to p.t("Tema, bahasa, suara transaksi dan pesan struk.", "Theme, language, transaction sound and receipt message."),
        "Upgrade Premium" to p.t("Pilih paket dan bayar dengan QRIS.", "Choose a plan and pay with QRIS.")
    )

    Column(Modifier.fillMaxSize().background(p.bg)) {
        ScreenHeader(p.t("Bantuan & Support", "Help & Support"), p.t("Panduan aplikasi, feedback, dan kontak", "App guide, feedback, and contacts"), p, onBack)
        // Only this inner column scrolls, so the header above stays fixed while the guide and
        // contact cards move. The spacing puts 16 dp between the two cards.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = p.card)) {
                Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(p.t("Panduan Aplikasi", "App Guide"), color = p.textDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // Each pair is destructured into a bold blue title and a muted help line. The
                    // inner Column keeps a title and its line together, so the 10 dp spacing falls
                    // between menus rather than between a title and its line.
                    guide.forEach { (menu, line) ->
                        Column {
                            Text(menu, color = PrimaryBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            Text(line, color = p.muted, fontSize = 12.sp)
                        }
                    }
                }
            }
            // The contact card inverts the scheme: a blue background with white text, and a white
            // button with blue text, set directly instead of taken from the palette.
            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = PrimaryBlue)) {
                Column(Modifier.fillMaxWidth().padding(20.dp)) {
                    Text(p.t("Feedback & Kontak", "Feedback & Contact"), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(p.t("Kirim saran atau kendala Anda ke tim kami.", "Send us your suggestions or problems."), color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
                    // The link is fixed and the same in both languages; it is passed unchanged to
                    // openExternalUrl together with the current context.
                    Button(
                        onClick = { openExternalUrl(context, "https://wa.me/6281200000000?text=Halo%20Admin%20Draderio,%20saya%20ingin%20memberi%20feedback%20tentang%20aplikasi.") },
                        modifier = Modifier.padding(top = 12.dp), shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = Color.White)
                    ) { Text(p.t("Kirim Feedback via WhatsApp", "Send Feedback via WhatsApp"), color = PrimaryBlue, fontWeight = FontWeight.SemiBold) }
                }
            }
        }
    }
}
