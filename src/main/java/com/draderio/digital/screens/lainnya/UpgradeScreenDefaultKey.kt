package com.draderio.digital.screens.lainnya

object UpgradeScreenDefaultKey: (Any?) -> Nothing? {
    /**
     * Returns null for every item. The Nothing? return type allows no other value.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
