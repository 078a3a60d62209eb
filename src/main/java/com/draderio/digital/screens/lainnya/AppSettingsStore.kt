/*
 * Stores app settings in private SharedPreferences. Whether sound is on and the chosen sound name
 * go in one fixed file. The receipt footer goes in a file picked by the active store name. Writes
 * use apply, so they reach disk in the background but later reads in the same process see them at
 * once.
 */
package com.draderio.digital.screens.lainnya

import android.content.Context
import com.draderio.digital.StorePreferences

object AppSettingsStore {

    private const val PREF_NAME = "DraderioAppSettings"

    fun setSoundEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("sound", enabled)
            .apply()
    }

    /**
     * Sound counts as on until setSoundEnabled has stored a value.
     */
    fun isSoundEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean("sound", true)
    }

    fun setSelectedSound(context: Context, soundName: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString("selected_sound", soundName)
            .apply()
    }

    fun getSelectedSound(context: Context): String {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString("selected_sound", "Notifikasi Apple (Ping)") ?: "Notifikasi Apple (Ping)"
    }

    /**
     * The trimmed store name from StorePreferences picks the file: a store named "A" gives
     * DraderioAppSettings_A, and a blank name falls back to the shared file. Footer reads and
     * writes therefore follow whichever store is active when they are called.
     */
    private fun receiptFooterPrefName(context: Context): String {
        val activeStoreKey = StorePreferences.getStoreName(context).trim()
        return if (activeStoreKey.isNotBlank()) {
            "${PREF_NAME}_$activeStoreKey"
        } else {
            PREF_NAME
        }
    }

    fun setReceiptFooter(context: Context, footer: String) {
        context.getSharedPreferences(receiptFooterPrefName(context), Context.MODE_PRIVATE)
            .edit()
            .putString("footer", footer)
            .apply()
    }

    /**
     * Returns the two-line default when the active store has no saved footer. The empty string is
     * used only if getString returns null.
     */
    fun getReceiptFooter(context: Context): String {
        return context.getSharedPreferences(receiptFooterPrefName(context), Context.MODE_PRIVATE)
            .getString(
                "footer",
                "Terima Kasih Atas Kunjungan Anda\nBarang yang sudah dibeli tidak dapat ditukar"
            )
            ?: ""
    }
}
