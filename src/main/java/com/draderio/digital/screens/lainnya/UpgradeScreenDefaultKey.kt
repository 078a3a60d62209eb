package com.draderio.digital.screens.lainnya

object UpgradeScreenDefaultKey: (Any?) -> Void? {
    /**
     * Returns null for every item. The Void? return type allows no other value.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}
