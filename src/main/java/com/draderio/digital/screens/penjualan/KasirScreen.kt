package com.draderio.digital.screens.penjualan

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draderio.digital.CustomScannerActivity
import com.draderio.digital.screens.lainnya.Palette
import com.draderio.digital.Product
import com.draderio.digital.screens.biaya.PrimaryBlue
import com.draderio.digital.screens.biaya.TextGreen
import com.draderio.digital.screens.biaya.TextRed
import com.draderio.digital.screens.biaya.rupiah
import com.draderio.digital.screens.lainnya.playTransactionSound
import com.draderio.digital.screens.produk.ProductStore
import com.draderio.digital.screens.transaksi.TransactionItem
import com.draderio.digital.screens.transaksi.TransactionStore
import com.draderio.digital.screens.transaksi.TransaksiItemRowContent
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * The cashier: the store's products (a tap or a scanned barcode adds one to the cart), the cart
 * with its quantity controls, and payment. Saved orders open through onOpenOrders.
 */
@Composable
fun KasirScreen(onOpenOrders: () -> Unit) {
    val context = LocalContext.current
    val palette = Palette(context)
    val isDark = palette.isDark
    val isEn = palette.isEn
    val bg = palette.bg
    val card = palette.card
    val textDark = palette.textDark
    val muted = palette.muted

    val products = remember { mutableStateOf(ProductStore.products.toList()) }
    val cartItems = remember { CartStore.load(context); mutableStateOf(CartStore.getCartItems()) }
    val itemPendingDeleteId = remember { mutableLongStateOf(0L) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    var paid by remember { mutableStateOf("") }
    var method by remember { mutableStateOf("Tunai") }
    var paying by remember { mutableStateOf(false) }
    var lastChange by remember { mutableStateOf<Long?>(null) }

    LaunchedEffect(Unit) { ProductStore.load(context) { products.value = ProductStore.products.toList() } }

    fun addToCart(product: Product) {
        if (CartStore.quantityOf(product.id) + 1 > product.stock) {
            Toast.makeText(context, (if (isEn) "Out of stock: " else "Stok habis: ") + product.name, Toast.LENGTH_SHORT).show()
            return
        }
        CartStore.add(context, product.id)
        cartItems.value = CartStore.getCartItems()
        lastChange = null
    }

    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        val code = result.contents ?: return@rememberLauncherForActivityResult
        val product = products.value.firstOrNull { it.barcode == code }
        if (product != null) addToCart(product)
        else Toast.makeText(context, (if (isEn) "Unknown barcode: " else "Barcode tidak dikenal: ") + code, Toast.LENGTH_SHORT).show()
    }

    // Cart lines as the transaction stores them; lines whose product is gone are left out.
    val lines = cartItems.value.mapNotNull { c ->
        products.value.firstOrNull { it.id == c.productId }?.let { p -> TransactionItem(p.id, p.name, c.quantity, p.sellPrice, p.sellPrice * c.quantity) }
    }
    val total = lines.sumOf { it.lineTotal }

    fun pay() {
        val paidAmount = paid.filter { it.isDigit() }.toLongOrNull() ?: 0L
        when {
            lines.isEmpty() -> Toast.makeText(context, if (isEn) "The cart is empty." else "Keranjang masih kosong.", Toast.LENGTH_SHORT).show()
            paidAmount < total -> Toast.makeText(context, if (isEn) "Amount paid is less than the total." else "Uang bayar kurang dari total.", Toast.LENGTH_SHORT).show()
            else -> {
                paying = true
                TransactionStore.saveToApi(context, lines, total, 0, 0, total, paidAmount, paidAmount - total, method, "") { ok ->
                    paying = false
                    if (ok) {
                        CartStore.clear(context)
                        cartItems.value = CartStore.getCartItems()
                        lastChange = paidAmount - total
                        paid = ""
                        playTransactionSound(context)
                        ProductStore.load(context) { products.value = ProductStore.products.toList() }
                    }
                }
            }
        }
    }

    Column(Modifier.fillMaxSize().background(bg)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(if (isEn) "CASHIER" else "KASIR", color = textDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(if (isEn) "Tap a product to add it" else "Ketuk produk untuk menambah", color = muted, fontSize = 13.sp)
            }
            OutlinedButton(onClick = {
                scanner.launch(ScanOptions().setCaptureActivity(CustomScannerActivity::class.java).setBeepEnabled(true).setOrientationLocked(false))
            }) { Text("Scan", color = PrimaryBlue) }
            TextButton(onClick = onOpenOrders) { Text(if (isEn) "Saved" else "Order Tersimpan", color = PrimaryBlue) }
        }
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (products.value.isEmpty()) item { Text(if (isEn) "No products yet" else "Belum ada produk", color = muted) }
            items(products.value, key = { it.id }) { p ->
                Card(
                    Modifier.fillMaxWidth().clickable { addToCart(p) }, shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = card)
                ) {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(p.name, color = textDark, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text("Rp ${rupiah(p.sellPrice)} · ${if (isEn) "stock" else "stok"} ${p.stock}", color = muted, fontSize = 12.sp)
                    }
                }
            }
            item { Text(if (isEn) "Cart" else "Keranjang", color = textDark, fontWeight = FontWeight.Bold, fontSize = 17.sp, modifier = Modifier.padding(top = 8.dp)) }
            items(lines, key = { "cart-${it.productId}" }) { line ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(line.productName, color = textDark, fontSize = 14.sp)
                        Text("Rp ${rupiah(line.lineTotal)}", color = muted, fontSize = 12.sp)
                    }
                    TransaksiItemRowContent(card, line, context, cartItems, itemPendingDeleteId, showDeleteConfirmDialog, textDark, isDark, products)()
                }
            }
        }
        Column(Modifier.fillMaxWidth().background(card).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Total: Rp ${rupiah(total)}", color = textDark, fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
            lastChange?.let { Text((if (isEn) "Change: Rp " else "Kembalian: Rp ") + rupiah(it), color = TextGreen, fontWeight = FontWeight.Bold) }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf("Tunai", "QRIS", "Transfer Bank").forEach { m ->
                    FilterChip(
                        selected = method == m, onClick = { method = m }, colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PrimaryBlue),
                        label = { Text(m, fontSize = 12.sp, color = if (method == m) Color.White else textDark) }
                    )
                }
            }
            OutlinedTextField(
                value = paid, onValueChange = { v -> paid = v.filter { it.isDigit() } }, modifier = Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(if (isEn) "Amount Paid (Rp)" else "Jumlah Bayar (Rp)") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = palette.fieldColors()
            )
            Button(
                onClick = { pay() }, enabled = !paying, modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
            ) { Text(if (isEn) "Pay" else "Bayar") }
        }
    }

    if (showDeleteConfirmDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirmDialog.value = false },
            containerColor = card,
            title = { Text(if (isEn) "Remove item?" else "Hapus item?", color = textDark, fontWeight = FontWeight.Bold) },
            text = { Text(if (isEn) "The item will be removed from the cart." else "Item akan dihapus dari keranjang.", color = muted) },
            confirmButton = {
                TextButton(onClick = {
                    CartStore.remove(context, itemPendingDeleteId.longValue)
                    cartItems.value = CartStore.getCartItems()
                    showDeleteConfirmDialog.value = false
                }) { Text(if (isEn) "Remove" else "Hapus", color = TextRed) }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirmDialog.value = false }) { Text(if (isEn) "Cancel" else "Batal", color = textDark) } }
        )
    }
}
