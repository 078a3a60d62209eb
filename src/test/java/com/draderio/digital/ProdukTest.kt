/*
 * Drives the Produk tab of MainActivity against the server: adding, editing, restocking, viewing
 * histories and images, deleting products, and rejecting a blank name. Product rows are reached by
 * index through action(), which scrolls to the nth node with a given text. Rows follow the
 * server's order, ascending id on StubServer, so Kopi, added first, is row 0 and Teh is row 1.
 * Results are checked both in the row texts and through getProduk.
 */
package com.draderio.digital

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(AndroidJUnit4::class)
class ProdukTest {
    @get:Rule
    val rule = StandIn.run { createEmptyComposeRule() }
    private val ui = Ui(rule)
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun closeActivities() = StandIn.closeActivities()

    private fun openProduk() {
        scenario = StandIn.launch()
        ui.click("Produk")
        ui.waitFor("PRODUK")
    }

    // The action of the index-th product row (rows follow the server's order).
    private fun action(text: String, index: Int) = rule.onAllNodesWithText(text)[index].performScrollTo().performClick()

    @Test
    fun productsAreAddedEditedRestockedDeletedAndSold() {
        val store = StandIn.loginOwner(name = "Budi")
        openProduk()
        ui.click("+ Tambah")
        ui.set("Nama Produk", "Kopi")
        ui.set("Harga Jual", "12000")
        ui.set("Stok", "10")
        // A decodable 4×4 RGB PNG written with ImageIO, so the image dialog has a real picture to
        // load.
        val picture = File.createTempFile("kopi", ".png").apply { deleteOnExit(); ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this) }
        ui.click("Pilih Gambar")
        rule.waitForIdle()
        // Answers the image picker with the PNG's file Uri, the same way NewScreensTest's answer()
        // does.
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
        ui.click("Simpan")
        ui.waitFor("Rp 12.000 · stok 10 pcs")
        ui.click("+ Tambah")
        ui.set("Nama Produk", "Teh")
        ui.set("Harga Jual", "5000")
        ui.set("Stok", "4")
        ui.click("Simpan")
        ui.waitFor("Rp 5.000 · stok 4 pcs")

        // Row 1 is Teh.
        action("Edit", 1)
        ui.set("Harga Jual", "6000")
        ui.click("Simpan")
        ui.waitFor("Rp 6.000 · stok 4 pcs")
        // A sale on another phone takes 2 of the 4 in stock while the list still shows 4.
        val teh = StandIn.call(ApiService.create().getProduk(store)).data!!.first { it.name == "Teh" }
        StandIn.call(ApiService.create().saveTransaksi(store, "INV-T1", System.currentTimeMillis(), "Budi", 12000, 0, 0, 12000, 12000, 0, "Tunai", "",
            """[{"productId":${teh.id},"productName":"Teh","quantity":2,"price":6000,"lineTotal":12000}]"""))
        // On the server, Teh's stock is now 4 − 2 = 2. The expected 7 = 2 + 5, not 4 + 5 = 9, so
        // the restock has to add to the server's current stock rather than to the number the list
        // shows.
        action("Restok", 1)
        ui.set("Jumlah tambah stok", "5")
        ui.click("Simpan")
        ui.waitFor("Rp 6.000 · stok 7 pcs")
        action("Riwayat Restok", 1)
        ui.waitFor("Tambah Stok: +5")
        // The restocker is the owner name that loginOwner was given.
        ui.node("Direstok oleh: Budi").assertExists()
        ui.click("Tutup")

        action("Riwayat Jual", 1)
        // The sale made on the other phone: 2 × 6000 = 12000 under its invoice.
        ui.waitFor("INV-T1 · 2 x Rp 6.000 = Rp 12.000")
        ui.click("Tutup")
        action("Gambar", 0)
        // Until the download ends the dialog says that it is loading, not that there is no image.
        rule.waitUntil(10_000) { assertFalse(ui.exists("Belum ada gambar")); StandIn.idle(); runCatching { rule.onNodeWithContentDescription("Kopi").assertExists() }.isSuccess }
        ui.click("Tutup")
        action("Gambar", 1)
        // Teh was saved without a picture, so its dialog says there is none.
        ui.waitFor("Belum ada gambar")
        ui.click("Tutup")

        action("Hapus", 0)
        // The second "Hapus", inside the dialog, confirms the deletion.
        rule.onNode(hasText("Hapus") and hasAnyAncestor(isDialog())).performClick()
        ui.waitGone("Kopi")
        val left = StandIn.call(ApiService.create().getProduk(store)).data!!
        // Only Teh is left, with price 6000 and stock 7.
        assertEquals(listOf(Triple("Teh", 6000L, 7)), left.map { Triple(it.name, it.sellPrice, it.stock) })
        ui.click("Kasir")
        ui.waitFor("Teh")
        assertFalse(ui.exists("Kopi"))
    }

    @Test
    fun blankNameIsRefused() {
        val store = StandIn.loginOwner()
        openProduk()
        ui.click("+ Tambah")
        ui.set("Harga Jual", "5000")
        ui.click("Simpan")
        rule.waitUntil(10_000) { StandIn.idle(); ShadowToast.getTextOfLatestToast() == "Nama produk wajib diisi." }
        // Nothing reached the server: the product list for the store is empty.
        assertTrue(StandIn.call(ApiService.create().getProduk(store)).data.orEmpty().isEmpty())
    }
}
