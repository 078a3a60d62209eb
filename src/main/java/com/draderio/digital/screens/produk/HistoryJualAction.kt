/*
 * Stores its product in the shared selection state when invoked, replacing whatever product was
 * selected there before.
 */
package com.draderio.digital.screens.produk

import androidx.compose.runtime.MutableState
import com.draderio.digital.Product

internal class HistoryJualAction(
    private val product: Product,
    private val selectedProductForHistoryJualState: MutableState<Product?>,
) : () -> Unit {
    override fun invoke() {
        selectedProductForHistoryJualState.value = product
    }
}
