/*
 * Tests the screens under Lainnya: staff management, operational costs, exports and backups,
 * privacy policy and help. Each test logs in, launches MainActivity and opens a menu entry.
 * Results are checked against the server through the API, or through the URL that the screen hands
 * to a VIEW intent, which fetch then downloads.
 */
package com.draderio.digital

import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.draderio.digital.screens.lainnya.PegawaiApi
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(AndroidJUnit4::class)
class LainnyaScreensTest {
    @get:Rule
    val rule = StandIn.run { createEmptyComposeRule() }
    private val ui = Ui(rule)

    @After
    fun closeActivities() = StandIn.closeActivities()

    private lateinit var scenario: androidx.test.core.app.ActivityScenario<MainActivity>

    /**
     * Launches a fresh MainActivity and keeps its scenario so that nextUrl can read the intents it
     * starts.
     */
    private fun open(menu: String) {
        scenario = StandIn.launch()
        ui.click("Lainnya")
        ui.click(menu)
    }

    /**
     * Clickable nodes beside the given text, that is, a row's buttons; in staff rows index 0 edits
     * and index 1 deletes.
     */
    private fun rowButtons(name: String) = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(name)))

    /**
     * Takes the next activity the screen started and requires it to be ACTION_VIEW; the latest
     * toast is the failure message, so a refused action shows why.
     */
    private fun nextUrl(): String {
        var intent: Intent? = null
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        assertEquals(ShadowToast.getTextOfLatestToast(), Intent.ACTION_VIEW, intent?.action)
        return intent!!.dataString!!
    }

    /**
     * Picks a day in the date picker by its label, matching content description or text as a
     * substring on a clickable node.
     */
    private fun day(date: String) =
        rule.onNode((hasContentDescription(date, substring = true) or hasText(date, substring = true)) and hasClickAction()).performClick()

    /**
     * Downloads url, requires HTTP 200 and returns the body; use closes the response.
     */
    private fun fetch(url: String): String = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
        assertEquals(200, it.code)
        it.body!!.string()
    }

    @Test
    fun staffAreAddedEditedAndDeletedOnTheServer() {
        val store = StandIn.loginOwner(name = "Budi")
        open("Pengguna & Pegawai")
        ui.waitFor("Budi")
        // The owner's own row has no buttons, so the owner cannot be edited or deleted here.
        assertEquals(0, rowButtons("Budi").fetchSemanticsNodes().size)

        rule.onNodeWithContentDescription("Tambah").performClick()
        ui.set("Nama / Username", "Dewi")
        ui.click("Simpan")
        // Saving without a password is refused with a toast.
        assertEquals("Nama dan Password wajib diisi", ShadowToast.getTextOfLatestToast())
        ui.set("Password Login", "pw1")
        ui.click("Role: Kasir")
        ui.click("Admin")
        ui.click("Simpan")
        ui.waitFor("Dewi")
        // Logging in as the new staff member through the API confirms both the password and the
        // chosen Admin role.
        assertEquals("Admin", StandIn.call(ApiService.create().login(store, "Dewi", "pw1")).data?.role)

        rowButtons("Dewi")[0].performClick()
        // The password never reaches the phone, so the edit starts with the field empty.
        ui.node("Password Login").assert(hasText(""))
        ui.set("Nama / Username", "Dewi S")
        ui.click("Simpan")
        ui.waitFor("Dewi S")
        // Saved with the password field left empty: the password stays.
        assertEquals("Admin", StandIn.call(ApiService.create().login(store, "Dewi S", "pw1")).data?.role)

        // The second button deletes the staff member; afterwards only the owner is left on the
        // server.
        rowButtons("Dewi S")[1].performClick()
        ui.waitGone("Dewi S")
        assertEquals(listOf("Budi"), StandIn.call(PegawaiApi.create().getPegawai(store)).data!!.map { it.name })
    }

    @Test
    fun operationalCostIsAddedEditedAndDeleted() {
        val store = StandIn.loginOwner()
        StandIn.loginStaff(store, "Admin")
        open("Biaya Operasional")
        ui.waitFor("Belum ada catatan biaya")
        ui.click("+ Tambah")
        ui.click("Simpan")
        // The description is validated before the amount, and each Simpan shows the message for
        // the first field that fails.
        ui.node("Keterangan pengeluaran tidak boleh kosong.").assertExists()
        ui.set("Keterangan / Nama Pengeluaran", "Listrik")
        ui.click("Simpan")
        ui.node("Jumlah nominal tidak valid.").assertExists()
        ui.set("Jumlah Nominal (Rp)", "150000")
        ui.set("Kategori", "Utilitas")
        ui.click("Metode: Tunai")
        ui.click("QRIS")
        // A 64-byte file serves as the receipt image, and the picker's result is answered with its
        // Uri.
        val receipt = java.io.File.createTempFile("nota", ".jpg").apply { deleteOnExit(); writeBytes(ByteArray(64) { it.toByte() }) }
        ui.click("Pilih Gambar Nota")
        rule.waitForIdle()
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(started.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(receipt)))
        }
        ui.waitFor("Ganti Gambar Nota")
        ui.click("Simpan")
        ui.waitFor("Rp 150.000")
        ui.node("Kategori: Utilitas").assertExists()
        rule.onNode(hasContentDescription("Nota"), useUnmergedTree = true).assertExists()
        val saved = StandIn.call(ApiService.create().getBiaya(storeName = store)).data!!.single()
        assertEquals("QRIS", saved.metodePembayaran)
        // The saved cost carries a receipt string longer than 50 characters.
        assertTrue(saved.gambar!!.length > 50)

        // Tapping the row opens it for editing, and the changed amount then shows as Rp 175.000.
        ui.click("Listrik")
        ui.set("Jumlah Nominal (Rp)", "175000")
        ui.click("Simpan")
        ui.waitFor("Rp 175.000")

        // The clickable sibling of Edit Detail in the unmerged tree deletes the cost; the list is
        // then empty both on screen and on the server.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("Edit Detail")), useUnmergedTree = true).performClick()
        ui.waitFor("Belum ada catatan biaya")
        assertTrue(StandIn.call(ApiService.create().getBiaya(storeName = store)).data!!.isEmpty())
    }

    // A phone-sized screen: the default one leaves the date picker's month list no height.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun exportsAndBackupOpenTheServerUrls() {
        val store = StandIn.loginOwner()
        StandIn.call(ApiService.create().saveTransaksi(store, "INV-777", System.currentTimeMillis(), "Budi", 20000, 0, 0, 20000, 20000, 0, "Tunai", "",
            """[{"productId":1,"productName":"Kopi","quantity":2,"price":10000,"lineTotal":20000}]"""))
        open("Export & Import Data")
        ui.click("Ekspor Excel (CSV)")
        ui.click("Ekspor")
        // Exporting without a date range is refused with a toast.
        assertEquals("Silakan pilih rentang tanggal terlebih dahulu", ShadowToast.getTextOfLatestToast())
        // The picker labels days by month name, day and year in US English, so today is formatted
        // the same way.
        val today = SimpleDateFormat("MMMM d, yyyy", Locale.US).format(Date())
        day(today)
        ui.click("Ekspor")
        val csvUrl = nextUrl()
        // The CSV link points at export_excel.php under the server's base URL, and its content
        // lists the sale saved above.
        assertTrue(csvUrl.startsWith(StandIn.baseUrl + "export_excel.php"))
        assertTrue(fetch(csvUrl).contains("INV-777"))

        ui.click("Ekspor PDF")
        day(today)
        ui.click("Ekspor")
        // The PDF export serves a body that starts with the %PDF signature.
        assertTrue(fetch(nextUrl()).startsWith("%PDF"))

        ui.click("Cadangkan Database Toko")
        // Backup serves SQL insert statements for transaksi, and restore opens a page that holds a
        // form.
        assertTrue(fetch(nextUrl()).contains("INSERT INTO transaksi"))
        ui.click("Pulihkan Database")
        assertTrue(fetch(nextUrl()).contains("<form"))
    }

    @Test
    fun privacyPolicyOpensWhatsApp() {
        StandIn.loginOwner()
        open("Kebijakan Privasi")
        ui.click("Hubungi Admin via WhatsApp")
        assertTrue(nextUrl().startsWith("https://wa.me/"))
    }

    @Test
    fun helpShowsTheGuideAndSendsFeedbackOnWhatsApp() {
        StandIn.loginOwner()
        open("Bantuan & Support")
        ui.waitFor("Panduan Aplikasi")
        ui.click("Kirim Feedback via WhatsApp")
        // Feedback opens a wa.me link to a fixed number, with the message passed as text.
        assertTrue(nextUrl().startsWith("https://wa.me/6281200000000?text="))
    }
}
