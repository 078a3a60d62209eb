/*
 * When invoked, hands its product to selectedProductForRestokActionState, replacing any product
 * selected there before.
 */
package com.draderio.digital.screens.produk

import androidx.compose.runtime.MutableState
import com.draderio.digital.Product

internal class RestokAction(
    private val product: Product,
    private val selectedProductForRestokActionState: MutableState<Product?>,
) : () -> Unit {
    override fun invoke() {
        selectedProductForRestokActionState.value = product
    }
}
