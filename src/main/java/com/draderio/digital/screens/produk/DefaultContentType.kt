package com.draderio.digital.screens.produk

// Default content type for list items: none.
object DefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, including null items, and never throws.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
