/*
 * Maps a list index to the key computed from the item at that index.
 */
package com.draderio.digital.screens.lainnya

class UpgradeScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
