/*
 * When invoked, marks its product as being edited by writing it into the shared Compose state.
 */
package com.draderio.digital.screens.produk

import androidx.compose.runtime.MutableState
import com.draderio.digital.Product

internal class EditProductAction(
    private val product: Product,
    private val editingProductState: MutableState<Product?>,
) : () -> Unit {
    override fun invoke() {
        editingProductState.value = product
    }
}
