/*
 * Renders one stored transaction as the body of a history card in Jetpack Compose. A header row
 * shows the invoice, date, cashier, value and payment status, with action icons on the right, and
 * below it an animated, expandable list of line items with totals. Every input arrives through the
 * constructor. The three MutableState holders are shared with the caller: the print and delete
 * icons only write the transaction into the preview or cancel holder, and the caller's isExpanded
 * value drives the details section. isStokKeluar switches the card to an outgoing-stock view with
 * a red stamp and value, no print icon, no paid/debt line and no totals block, while isEn picks
 * English or Indonesian labels.
 */
package com.draderio.digital.screens.histori

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.screens.biaya.PrimaryBlue
import com.draderio.digital.screens.biaya.TextGreen
import com.draderio.digital.screens.biaya.TextRed
import com.draderio.digital.screens.biaya.rupiah
import com.draderio.digital.screens.ordertersimpan.formatDate
import com.draderio.digital.screens.transaksi.StoredTransaction

/**
 * Holds everything the card needs as constructor fields, so the card is composed by calling the
 * instance with no further data; isLunas and subtotal are taken as given and not derived from item
 * here.
 */
internal class HistoriItemContent(
    private val item: StoredTransaction,
    private val textDark: Color,
    private val textMuted: Color,
    private val isStokKeluar: Boolean,
    private val isEn: Boolean,
    private val isLunas: Boolean,
    private val activeUsername: String,
    private val isDark: Boolean,
    private val currentRole: String,
    private val selectedTransactionForPreview: MutableState<StoredTransaction?>,
    private val selectedTransactionToCancel: MutableState<StoredTransaction?>,
    private val isExpanded: MutableState<Boolean>,
    private val subtotal: Long
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // Stacks the always-visible header row above the collapsible details section.
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column all width left over after the icon column, so
                // the icons stay pinned to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = item.invoice, color = textDark, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = formatDate(item.createdAt), color = textMuted, fontSize = 12.sp
                    )

                    Spacer(modifier = Modifier.height(4.dp))
                    // ifBlank falls back to the current user's name when no cashier name is
                    // stored, so both "" and "  " show activeUsername instead.
                    Text(
                        "Petugas: ${item.cashierName.ifBlank { activeUsername }}",
                        color = PrimaryBlue,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(6.dp))

                    // STAMP BARANG KELUAR
                    if (isStokKeluar) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = TextRed.copy(alpha = 0.1f)
                        ) {
                            Text(
                                text = "BARANG KELUAR",
                                color = TextRed,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                            )
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                    }

                    // Outgoing stock and sales share this value line; only the label language and
                    // colour change.
                    val labelNilai = if (isEn) "Total Price" else "Nilai Barang"
                    Text(
                        text = "$labelNilai: Rp ${rupiah(item.total)}",
                        color = if (isStokKeluar) TextRed else PrimaryBlue,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    // Payment status is shown only for sales, never for outgoing stock.
                    if (!isStokKeluar) {
                        if (isLunas) {
                            val textPaid = if (isEn) "PAID" else "LUNAS"
                            Text(
                                text = textPaid,
                                color = TextGreen,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        } else {
                            val debtText = if (isEn) "DEBT" else "HUTANG"
                            val unpaidText = if (isEn) "Due" else "Kurang"
                            // Remaining debt is total minus paidAmount; with total 150000 and
                            // paidAmount 100000 the line reads HUTANG (Kurang Rp …) with 50000
                            // passed through rupiah.
                            val sisaHutang = item.total - item.paidAmount

                            Text(
                                text = "$debtText ($unpaidText Rp ${rupiah(sisaHutang)})",
                                color = TextRed,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                // Action icons are stacked vertically 8 dp apart and centred under each other.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    if (!isStokKeluar) {
                        // The print tile is hidden for outgoing stock; tapping it only stores this
                        // transaction in selectedTransactionForPreview, and the caller that
                        // observes that state does the rest.
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .background(
                                    if (isDark) Color(0xFF1B382B) else Color(0xFFE8F5E9),
                                    RoundedCornerShape(8.dp)
                                )
                                .clickable { selectedTransactionForPreview.value = item }, contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Print,
                                contentDescription = "Cetak",
                                modifier = Modifier.size(18.dp),
                                tint = TextGreen
                            )
                        }
                    }

                    // The role check ignores case, so "owner", "OWNER" and "admin" all show the
                    // delete tile, while any other role hides it.
                    if (currentRole.equals("Owner", ignoreCase = true) || currentRole.equals("Admin", ignoreCase = true)) {
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .background(
                                    if (isDark) Color(0xFF3B1E22) else Color(0xFFFFEBEE),
                                    RoundedCornerShape(8.dp)
                                )
                                .clickable {
                                    // Only records the selection; whatever reads
                                    // selectedTransactionToCancel decides what cancelling means.
                                    selectedTransactionToCancel.value = item
                                }, contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Delete,
                                contentDescription = "Hapus",
                                modifier = Modifier.size(18.dp),
                                tint = TextRed
                            )
                        }
                    }
                }
            }

            // isExpanded.value is read here, so changing it from outside recomposes the card and
            // runs the combined expand-and-fade animation in either direction.
            AnimatedVisibility(
                visible = isExpanded.value,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
                    HorizontalDivider(
                        color = if (isDark) Color(0xFF1E2D24) else Color(0xFFE8EFE9),
                        thickness = 1.dp
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The column headings are spaced out inside a single string rather than
                        // laid out as separate cells, so they line up only roughly with the rows
                        // below.
                        Text(
                            text = if (isEn) "PRODUCT         QTY         PRICE" else "PRODUK           QTY         HARGA",
                            color = textDark,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f)
                        )
                        Text(
                            text = "SUBTOTAL",
                            color = textDark,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))

                    // Destructures positionally in TransactionItem's order (productId,
                    // productName, quantity, price).
                    item.items.forEach { (_, name, quantity, price) ->
                        val qty = quantity.toString()
                        // The quantity is turned into text and its dot is swapped for a comma for
                        // display, so a quantity that prints as 1.5 is shown as 1,5.
                        val safeQty = qty.replace(".", ",")
                        val safePrice = rupiah(price)
                        // The line total reverses the comma swap, parses the text and multiplies
                        // it by the price, truncating toward zero: price 12000 with "1.5" gives
                        // 18000, and price 999 with "0.5" gives 499; text that fails to parse
                        // counts as 0.
                        val lineTotal = rupiah((price * (qty.replace(",", ".").toDoubleOrNull() ?: 0.0)).toLong())

                        // Items without a name are labelled "Barang" so the title never starts
                        // blank.
                        val namaBarang = if (name.isNotBlank()) name else "Barang"
                        // The unit price sits in the title, and the computed line total appears on
                        // the right of the row.
                        val displayTitle = "$namaBarang (Rp $safePrice)"

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(displayTitle, color = textDark, fontSize = 13.sp, lineHeight = 16.sp)
                                Text(
                                    text = "Qty: $safeQty",
                                    color = textMuted,
                                    fontSize = 11.sp
                                )
                            }
                            Text(
                                text = "Rp $lineTotal",
                                color = textDark,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(4.dp))
                    HorizontalDivider(
                        color = if (isDark) Color(0xFF1E2D24) else Color(0xFFE8EFE9),
                        thickness = 1.dp
                    )

                    // The totals block is skipped entirely for outgoing stock, leaving only the
                    // item list.
                    if (!isStokKeluar) {
                        Spacer(modifier = Modifier.height(12.dp))
                        Column(modifier = Modifier.padding(horizontal = 8.dp)) {
                            // This branch compares paidAmount with total directly instead of using
                            // isLunas, so the two can disagree; total 100000 with paidAmount 60000
                            // shows both the grand total and the cash paid.
                            if (item.paidAmount < item.total) {
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    Text(if (isEn) "Grand Total:" else "Total Nilai:", color = textMuted, fontSize = 12.sp)
                                    // The grand total comes from the subtotal constructor value
                                    // and is not summed from the line totals above, so it can
                                    // differ from their sum.
                                    Text("Rp ${rupiah(subtotal)}", color = PrimaryBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                }
                                Spacer(modifier = Modifier.height(4.dp))
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    Text(if (isEn) "Cash Paid:" else "Uang Dibayar:", color = textMuted, fontSize = 12.sp)
                                    Text("Rp ${rupiah(item.paidAmount)}", color = textDark, fontSize = 13.sp)
                                }
                            } else {
                                // When payment covers the total, only the grand total is shown, in
                                // larger, heavier type.
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    Text(if (isEn) "Grand Total:" else "Total Nilai:", color = textMuted, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                                    Text("Rp ${rupiah(subtotal)}", color = PrimaryBlue, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
