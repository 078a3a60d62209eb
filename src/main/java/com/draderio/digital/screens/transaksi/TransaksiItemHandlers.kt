package com.draderio.digital.screens.transaksi

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.draderio.digital.Product
import com.draderio.digital.screens.lainnya.Palette
import com.draderio.digital.screens.penjualan.CartItem
import com.draderio.digital.screens.penjualan.CartStore

// Handlers of TransaksiItemRowContent. A quantity that would reach 0 asks before the line is
// removed; a quantity above the product's stock is refused.

private fun stockOf(products: MutableState<List<Product>>, productId: Long): Int? =
    products.value.firstOrNull { it.id == productId }?.stock

private fun askDelete(item: TransactionItem, itemPendingDeleteId: MutableState<Long>, showDeleteConfirmDialog: MutableState<Boolean>) {
    itemPendingDeleteId.value = item.productId
    showDeleteConfirmDialog.value = true
}

private fun setQty(context: Context, item: TransactionItem, qty: Int, cartItems: MutableState<List<CartItem>>) {
    CartStore.setQuantity(context, item.productId, qty)
    cartItems.value = CartStore.getCartItems()
}

private fun stockShort(context: Context, stock: Int) {
    Toast.makeText(context, Palette(context).t("Stok tidak cukup (sisa $stock)", "Not enough stock ($stock left)"), Toast.LENGTH_SHORT).show()
}

internal fun decrementClickHandler(
    item: TransactionItem,
    context: Context,
    cartItems: MutableState<List<CartItem>>,
    itemPendingDeleteId: MutableState<Long>,
    showDeleteConfirmDialog: MutableState<Boolean>
): () -> Unit = {
    if (item.quantity <= 1) askDelete(item, itemPendingDeleteId, showDeleteConfirmDialog)
    else setQty(context, item, item.quantity - 1, cartItems)
}

internal fun qtyChangeHandler(
    context: Context,
    item: TransactionItem,
    textQty: MutableState<String>,
    products: MutableState<List<Product>>,
    itemPendingDeleteId: MutableState<Long>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    cartItems: MutableState<List<CartItem>>
): (String) -> Unit = { raw ->
    val digits = raw.filter { it.isDigit() }
    textQty.value = digits
    // An empty field waits for the next digit; the stored quantity stays.
    val qty = digits.toIntOrNull()
    val stock = stockOf(products, item.productId)
    when {
        // A line already removed is not put back by the text its field still holds.
        CartStore.quantityOf(item.productId) == 0 -> Unit
        qty == null -> Unit
        qty == 0 -> {
            // The field shows the cart's quantity again; the dialog decides whether the line goes.
            textQty.value = item.quantity.toString()
            askDelete(item, itemPendingDeleteId, showDeleteConfirmDialog)
        }
        stock != null && qty > stock -> {
            stockShort(context, stock)
            textQty.value = item.quantity.toString()
        }
        else -> setQty(context, item, qty, cartItems)
    }
}

internal fun incrementClickHandler(
    item: TransactionItem,
    context: Context,
    products: MutableState<List<Product>>,
    cartItems: MutableState<List<CartItem>>
): () -> Unit = {
    val stock = stockOf(products, item.productId)
    if (stock != null && item.quantity + 1 > stock) stockShort(context, stock)
    else setQty(context, item, item.quantity + 1, cartItems)
}
