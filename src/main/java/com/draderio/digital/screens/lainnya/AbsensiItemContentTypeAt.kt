package com.draderio.digital.screens.lainnya

// Resolves the content type of the item at the given list index.
class AbsensiItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Items with equal content types can reuse each other's compositions in the lazy list.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
