/*
 * Opens "Pengaturan Aplikasi" from "Lainnya" and checks the theme and language change, saving and
 * reading back the receipt footer, the lock for a Kasir, and the sound preferences. Results are
 * read from GlobalAppConfig, AppSettingsStore and the server. openSettings() keeps no scenario,
 * and the @After hook closes the activity that StandIn.launch() recorded.
 */
package com.draderio.digital

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.draderio.digital.screens.lainnya.AppSettingsStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val rule = StandIn.run { createEmptyComposeRule() }
    private val ui = Ui(rule)

    @After
    fun closeActivities() = StandIn.closeActivities()

    private fun openSettings() {
        StandIn.launch()
        ui.click("Lainnya")
        ui.click("Pengaturan Aplikasi")
        ui.waitFor("Kustomisasi & Preferensi Sistem")
    }

    @Test
    fun darkThemeAndEnglishReachTheNextScreen() {
        StandIn.loginOwner()
        openSettings()
        ui.click("Tema Aplikasi")
        ui.click("Gelap (Dark)")
        ui.click("Bahasa")
        ui.click("English")
        ui.waitFor("App Settings")
        // The theme is stored as the same label the option shows.
        assertEquals("Gelap (Dark)", GlobalAppConfig.getTheme(StandIn.context))
        ui.click("‹")
        ui.waitFor("MORE")
        ui.node("Cashier").assertExists()
    }

    @Test
    fun ownerSavesFooterOnServerAndItIsReadBack() {
        val store = StandIn.loginOwner()
        // The profile as another phone saved it: this phone has never held it.
        fun part(v: String) = v.toRequestBody("text/plain".toMediaType())
        // Saves the profile with a tagline and an address, an empty footer and no logo part, so
        // the phone has never held these values.
        StandIn.call(ApiService.create().saveTokoWithLogo(part(store), part(store), part("Segar setiap hari"), part("Jl. Melati 5, Bandung"), part(""), null))
        openSettings()
        ui.set("Pesan Penutup Struk", "Sampai jumpa lagi")
        ui.click("Simpan Pesan")
        ui.waitFor("✓ Berhasil disimpan!")
        val saved = StandIn.call(ApiService.create().getToko(store)).data
        // Saving only the footer must leave the tagline and the address as another phone saved
        // them.
        assertEquals(listOf("Sampai jumpa lagi", "Segar setiap hari", "Jl. Melati 5, Bandung"), listOf(saved.receipt_footer, saved.tagline, saved.alamat))

        // A different footer is written locally. Reopening the screen must show the server's
        // footer instead.
        AppSettingsStore.setReceiptFooter(StandIn.context, "lokal saja")
        ui.click("‹")
        ui.click("Pengaturan Aplikasi")
        ui.waitFor("Sampai jumpa lagi")
    }

    @Test
    fun kasirCannotEditFooter() {
        StandIn.loginStaff(StandIn.loginOwner(), "Kasir")
        openSettings()
        // A Kasir sees the disabled restriction notice in place of the footer editor and its save
        // button.
        ui.node("Akses Dibatasi (Khusus Admin/Owner)").assertIsNotEnabled()
        assertFalse(ui.exists("Simpan Pesan"))
    }

    @Test
    fun soundSwitchAndToneAreStored() {
        StandIn.loginOwner()
        openSettings()
        // Used only as a wait: it returns once the sound row exists or has been scrolled into
        // view.
        ui.node("Suara Transaksi Berhasil")
        // onNode needs exactly one toggleable node on the screen. The click is expected to switch
        // the sound off.
        rule.onNode(isToggleable()).performClick()
        assertFalse(AppSettingsStore.isSoundEnabled(StandIn.context))
        ui.click("Ubah Suara")
        ui.click("Bell Klasik")
        assertEquals("Bell Klasik", AppSettingsStore.getSelectedSound(StandIn.context))
        ui.waitFor("Bell Klasik")
        ui.click("Sync")
        // Read right after the click without waiting, so the toast has to be shown synchronously.
        assertEquals("Data tersinkronisasi dengan server lokal", ShadowToast.getTextOfLatestToast())
    }
}
