/*
 * When invoked, sets its product as the one to preview by writing it into the shared state.
 */
package com.draderio.digital.screens.produk

import androidx.compose.runtime.MutableState
import com.draderio.digital.Product

internal class PreviewImageAction(
    private val product: Product,
    private val previewImageProductState: MutableState<Product?>,
) : () -> Unit {
    override fun invoke() {
        previewImageProductState.value = product
    }
}
