package com.draderio.digital.screens.lainnya

// Default item key for the lazy list: no explicit key.
object AbsensiItemKeyDefault : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy list key the item by its position.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
