/*
 * Runs the Kasir screen end to end. Products are created on the server through StandIn,
 * MainActivity is launched afresh for each test, and taps are checked against the sale, stock and
 * saved orders that the server and CartStore end up with. Each test starts from a new owner login
 * and an empty cart, and closes its activities afterwards.
 */
package com.draderio.digital

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.draderio.digital.screens.ordertersimpan.OrderStore
import com.draderio.digital.screens.penjualan.CartItem
import com.draderio.digital.screens.penjualan.CartStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(AndroidJUnit4::class)
class KasirTest {
    @get:Rule
    val rule = StandIn.run { createEmptyComposeRule() }
    private val ui = Ui(rule)
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var store: String

    @Before
    fun emptyCart() {
        // CartStore keeps its items across tests in the same JVM, so it is loaded and cleared
        // before every test.
        store = StandIn.loginOwner(name = "Budi")
        CartStore.load(StandIn.context)
        CartStore.clear(StandIn.context)
    }

    @After
    fun closeActivities() = StandIn.closeActivities()

    /**
     * Launches MainActivity and waits for the KASIR screen; tests call it only after their
     * products exist on the server.
     */
    private fun start() {
        scenario = StandIn.launch()
        ui.waitFor("KASIR")
    }

    /**
     * Waits up to 5 s for the latest toast to equal text, calling StandIn.idle between checks.
     */
    private fun toast(text: String) = rule.waitUntil(5_000) { StandIn.idle(); ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun sellTwoProductsWithScanAndTone() {
        StandIn.product(store, "Kopi", 12000, 10)
        val teh = StandIn.product(store, "Teh", 5000, 10, barcode = "899123")
        start()
        ui.click("Bayar")
        // Paying with an empty cart is refused with a toast.
        toast("Keranjang masih kosong.")
        ui.click("Kopi")
        ui.click("Kopi")
        // Scan starts CustomScannerActivity for a result; the test answers it with Teh's barcode
        // 899123 in SCAN_RESULT.
        ui.click("Scan")
        rule.waitForIdle()
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivityForResult
            assertEquals(CustomScannerActivity::class.java.name, started.intent.component?.className)
            shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "899123"))
        }
        // Worked through: two Kopi at 12000 make 24000, plus one scanned Teh at 5000 gives 29000;
        // paying 50000 leaves 21000 change.
        ui.waitFor("Total: Rp 29.000")
        ui.type("Jumlah Bayar (Rp)", "50000")
        ui.click("QRIS")
        ui.click("Bayar")
        ui.waitFor("Kembalian: Rp 21.000")

        val sale = StandIn.call(ApiService.create().getTransaksi(store)).data!!.single()
        assertEquals(listOf(29000L, 50000L, 21000L), listOf(sale.total, sale.paidAmount, sale.change))
        assertEquals("QRIS", sale.paymentMethod)
        // Items keep the order they were added in: Kopi twice, then Teh.
        assertEquals(listOf(2, 1), sale.items.map { it.quantity })
        assertEquals(teh, sale.items[1].productId)
        assertTrue(CartStore.getCartItems().isEmpty())
        assertTrue(ShadowToneGenerator.getPlayedTones().isNotEmpty())
        // Selling one Teh lowers its stock on the server from 10 to 9.
        assertEquals(9, StandIn.call(ApiService.create().getProduk(store)).data!!.first { it.name == "Teh" }.stock)
    }

    @Test
    fun quantityRulesAndRemoveConfirmation() {
        // Roti has stock 2: the third tap is refused with Stok habis, and + is refused with Stok
        // tidak cukup.
        val id = StandIn.product(store, "Roti", 8000, 2)
        start()
        ui.click("Roti")
        ui.click("Roti")
        ui.click("Roti")
        toast("Stok habis: Roti")
        ui.click("+")
        toast("Stok tidak cukup (sisa 2)")
        // Typing 5 in the quantity field is rejected, and the quantity stays 2.
        ui.set("2", "5")
        assertEquals(2, CartStore.quantityOf(id))
        ui.click("\u2212")
        ui.waitFor("Total: Rp 8.000")
        // Decreasing from 1, or typing 0, asks for confirmation: Batal keeps 1, and Hapus removes
        // the line, bringing the total to 0.
        ui.click("\u2212")
        ui.click("Batal")
        assertEquals(1, CartStore.quantityOf(id))
        ui.set("1", "0")
        ui.click("Batal")
        ui.node("1").assertExists()
        ui.click("\u2212")
        ui.click("Hapus")
        ui.waitFor("Total: Rp 0")
        assertEquals(0, CartStore.quantityOf(id))
    }

    @Test
    fun savedOrdersAreSavedContinuedAndDeleted() {
        val kopi = StandIn.product(store, "Kopi", 12000, 10)
        StandIn.product(store, "Teh", 5000, 10)
        start()
        ui.click("Kopi")
        // The named order is saved as Meja 1, one saved without a name becomes Order 2, and the
        // Hapus in Order 2's row deletes only that order.
        ui.click("Order Tersimpan")
        ui.click("+ Baru")
        ui.set("Nama order", "Meja 1")
        ui.click("Simpan")
        ui.waitFor("Meja 1")
        ui.click("+ Baru")
        ui.click("Simpan")
        ui.waitFor("Order 2")
        rule.onNode(hasText("Hapus") and hasAnySibling(hasText("Order 2"))).performClick()
        ui.waitGone("Order 2")
        assertEquals(listOf("Meja 1"), OrderStore.getAll(StandIn.context).map { it.name })

        // Back on Kasir, Teh is added; continuing Meja 1 then replaces the cart, so only the one
        // Kopi remains and Teh is gone.
        ui.click("‹")
        ui.click("Teh")
        ui.click("Order Tersimpan")
        ui.click("Lanjutkan")
        ui.waitFor("KASIR")
        assertEquals(listOf(CartItem(kopi, 1)), CartStore.getCartItems())
    }
}
