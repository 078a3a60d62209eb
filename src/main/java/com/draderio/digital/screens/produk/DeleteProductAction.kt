/*
 * When invoked, marks its product as pending deletion by writing it into the shared Compose state.
 */
package com.draderio.digital.screens.produk

import androidx.compose.runtime.MutableState
import com.draderio.digital.Product

internal class DeleteProductAction(
    private val product: Product,
    private val deletingProductState: MutableState<Product?>,
) : () -> Unit {
    override fun invoke() {
        deletingProductState.value = product
    }
}
