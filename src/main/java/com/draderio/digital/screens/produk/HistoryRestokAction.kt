/*
 * When invoked, stores its product in selectedProductForHistoryRestokState, overwriting any
 * product that state held before, including the same one.
 */
package com.draderio.digital.screens.produk

import androidx.compose.runtime.MutableState
import com.draderio.digital.Product

internal class HistoryRestokAction(
    private val product: Product,
    private val selectedProductForHistoryRestokState: MutableState<Product?>,
) : () -> Unit {
    override fun invoke() {
        selectedProductForHistoryRestokState.value = product
    }
}
