/*
 * Drives the login, registration and forgot-password screens of MainActivity through the Compose
 * rule. Each test checks both what appears on screen and the session kept in UserStore and
 * StorePreferences. Every test registers its own store under a name from StandIn.uniqueStore, so
 * no test depends on another test's accounts.
 */
package com.draderio.digital

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(AndroidJUnit4::class)
class AuthTest {
    @get:Rule
    val rule = StandIn.run { createAndroidComposeRule<MainActivity>() }
    private val ui = Ui(rule)

    /**
     * Fills the three login fields in order and presses Masuk; callers wait for the outcome
     * themselves.
     */
    private fun login(store: String, name: String, password: String) {
        ui.type("Nama Toko", store); ui.type("Nama Pengguna", name); ui.type("Password", password)
        ui.click("Masuk")
    }

    @Test
    fun registerLoginAndLogout() {
        val store = StandIn.uniqueStore()
        ui.click("Belum punya akun? Daftar")
        ui.type("Nama Toko", store); ui.type("Email", "$store@mail.test"); ui.type("WhatsApp", "0812")
        ui.type("Nama Pengguna", "Sari"); ui.type("Password", "rahasia")
        ui.click("Daftar")
        ui.waitFor("Pendaftaran berhasil, silakan login")
        ui.click("Masuk")
        ui.waitFor("KASIR")
        assertEquals("Owner", UserStore.getRole(StandIn.context))
        assertEquals(store, StorePreferences.getStoreName(StandIn.context))

        ui.click("Lainnya")
        ui.click("Keluar / Logout")
        ui.waitFor("Lupa password?")
        assertFalse(UserStore.isLoggedIn(StandIn.context))
    }

    @Test
    fun wrongPasswordShowsServerMessageAndEmptyFieldsAreRefused() {
        val store = StandIn.uniqueStore()
        StandIn.call(ApiService.create().register(store, "$store@mail.test", "0812", "Sari", "rahasia"))
        ui.click("Masuk")
        // Masuk with every field empty is refused by the form itself, before any store has been
        // typed.
        ui.node("Nama toko, nama dan password wajib diisi.").assertExists()
        login(store, "Sari", "salah")
        ui.waitFor("Password salah")
        assertFalse(UserStore.isLoggedIn(StandIn.context))
    }

    @Test
    fun forgotPasswordWithOtpSetsNewPassword() {
        val store = StandIn.uniqueStore()
        val email = "${System.nanoTime()}@mail.test"
        StandIn.call(ApiService.create().register(store, email, "0812", "Sari", "lama"))
        // The OTP reaches the test only as a line printed to standard output, so System.out is
        // redirected into log while the request runs, and finally restores it even if a UI step
        // fails.
        val log = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(log, true))
        try {
            ui.click("Lupa password?")
            ui.set("Email", email)
            ui.click("Kirim OTP")
            ui.waitFor("Kode OTP")
        } finally {
            System.setOut(stdout)
        }
        // Takes the six digits printed after the OTP label for this email; the !! fails the test
        // if no such line was printed.
        val otp = Regex("OTP for $email: (\\d{6})").find(log.toString())!!.groupValues[1]
        // A code that surely differs from the real one is tried first: 000000 normally, or 111111
        // if the real OTP happens to be 000000.
        ui.set("Kode OTP", if (otp == "000000") "111111" else "000000")
        ui.set("Password Baru", "baru")
        ui.click("Ubah Password")
        ui.waitFor("Kode OTP salah atau kedaluwarsa")
        ui.set("Kode OTP", otp)
        ui.click("Ubah Password")
        // The form has closed once its button is gone; logging in with baru then proves that the
        // new password took effect.
        ui.waitGone("Ubah Password")
        login(store, "Sari", "baru")
        ui.waitFor("KASIR")
    }
}
