/*
 * Renders the expanded body of one stored transaction in the history list as a single column,
 * built from the StoredTransaction fields and a subtotal supplied by the caller. Item rows come
 * first, then a money block that appears only when subtotal, discount or tax is positive, then the
 * type row and an optional note. The caller passes the theme and language flags (isDark, isEn) and
 * the text colours, and the composable keeps no state of its own, so it simply recomposes from its
 * arguments.
 */
package com.draderio.digital.screens.histori

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.screens.biaya.PrimaryBlue
import com.draderio.digital.screens.biaya.TextRed
import com.draderio.digital.screens.biaya.rupiah

import com.draderio.digital.screens.transaksi.StoredTransaction

/**
 * Expanded detail of a history entry: the item lines, the financial summary
 * (subtotal, discount, tax) when any of them is set, the transaction type and the note.
 */
@Composable
private fun AnimatedVisibilityScope.HistoriDetailContent(
    item: StoredTransaction,
    subtotal: Long,
    isDark: Boolean,
    isEn: Boolean,
    textDark: Color,
    textMuted: Color,
    isStokKeluar: Boolean
) {
    // Background and divider colours depend only on isDark, while textDark and textMuted come from
    // the caller, so both themes need matching colours passed in.
    Column(
        modifier            = Modifier
            .fillMaxWidth()
            .background(
                if (isDark) Color(0xFF161922) else Color(0xFFF9FAFB)
            )
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // ── Header label ────────────────────────────────────────────────────
        Text(
            text       = if (isEn) "Product Details" else "Detail Produk",
            fontSize   = 12.sp,
            fontWeight = FontWeight.Bold,
            color      = textDark
        )

        Spacer(Modifier.height(6.dp))

        // ── Item rows ───────────────────────────────────────────────────────
        item.items.forEach { detail ->
            Row(
                modifier              = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // Each line shows the name and quantity on the left and the stored lineTotal on
                // the right, and the amount is not recomputed from quantity here. An empty items
                // list leaves only the header above the divider.
                Text(
                    text     = "${detail.productName} (x${detail.quantity})",
                    fontSize = 12.sp,
                    color    = textMuted
                )
                Text(
                    text       = "Rp ${rupiah(detail.lineTotal)}",
                    fontSize   = 12.sp,
                    fontWeight = FontWeight.Medium,
                    color      = textDark
                )
            }
        }

        // ── Ringkasan keuangan + tipe transaksi ─────────────────────────────
        Spacer(Modifier.height(8.dp))
        // This divider is always drawn, but the second one below exists only inside the money
        // block, so a transaction with no amounts gets a single divider between the items and the
        // type row.
        Divider(
            color     = if (isDark) Color(0xFF2A2E3D) else Color(0xFFE5E7EB)
        )
        Spacer(Modifier.height(8.dp))

        // Blok keuangan — hanya ditampilkan jika ada data nilainya
        if (subtotal > 0L || item.discount > 0L || item.tax > 0L) {
            // Subtotal
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.Top
            ) {
                // Subtotal comes from the parameter, not from item, and is shown whenever the
                // block is, even at zero. With subtotal 0, discount 5000 and tax 0 the block still
                // opens and lists Subtotal as Rp plus rupiah(0) above the discount line.
                Text(text = "Subtotal", fontSize = 12.sp, color = textMuted)
                Text(
                    text       = "Rp ${rupiah(subtotal)}",
                    fontSize   = 12.sp,
                    fontWeight = FontWeight.Medium,
                    color      = textDark
                )
            }
            // Diskon (negatif, tampil merah)
            if (item.discount > 0L) {
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment     = Alignment.Top
                ) {
                    Text(
                        text     = "Diskon",
                        fontSize = 12.sp,
                        color    = textMuted
                    )
                    // Discount is shown in TextRed as a deduction with a leading minus sign, and
                    // the stored value itself is positive, as the > 0 check above requires.
                    Text(
                        text       = "-Rp ${rupiah(item.discount)}",
                        fontSize   = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color      = TextRed
                    )
                }
            }
            // Pajak
            if (item.tax > 0L) {
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment     = Alignment.Top
                ) {
                    Text(text = "Pajak", fontSize = 12.sp, color = textMuted)
                    // Tax carries a plus sign and the normal text colour. With subtotal 50000,
                    // discount 0 and tax 5000, the block shows the Subtotal and Pajak rows, no
                    // Diskon row, and then the closing divider.
                    Text(
                        text       = "+Rp ${rupiah(item.tax)}",
                        fontSize   = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color      = textDark
                    )
                }
            }
            // Garis pemisah sebelum tipe transaksi
            Spacer(Modifier.height(8.dp))
            // Closes the money block before the type row, and it is skipped together with the
            // block.
            Divider(
                color     = if (isDark) Color(0xFF2A2E3D) else Color(0xFFE5E7EB)
            )
            Spacer(Modifier.height(8.dp))
        }

        // Tipe transaksi (selalu tampil) + keterangan (jika ada)
        Row(
            modifier              = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Text(
                text     = if (isEn) "Status / Type" else "Tipe Transaksi",
                fontSize = 12.sp,
                color    = textMuted
            )
            // paymentMethod is printed as stored, with no translation by isEn, and only its colour
            // depends on isStokKeluar: TextRed in that case and PrimaryBlue otherwise.
            Text(
                text       = item.paymentMethod,
                fontSize   = 12.sp,
                fontWeight = FontWeight.Medium,
                color      = if (isStokKeluar) TextRed else PrimaryBlue
            )
        }
        // isNotBlank hides a note made only of spaces as well as an empty one, and when the note
        // is shown its prefix follows isEn and the text is italic at 11sp.
        if (item.note.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text      = "${if (isEn) "Note" else "Keterangan"}: ${item.note}",
                fontSize  = 11.sp,
                color     = textMuted,
                fontStyle = FontStyle.Italic
            )
        }
    }
}
