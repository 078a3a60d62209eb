/*
 * Exercises the app's data stores and API callbacks directly, without screens, under Robolectric.
 * Each test starts from the owner session that owner() sets up. Server-backed stores report
 * through callbacks, which await turns into plain return values by driving the main looper until
 * the callback fires. Local stores are checked against values written straight into
 * SharedPreferences, unreadable ones included, and several checks use ApiService reads as the
 * reference.
 */
package com.draderio.digital

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.draderio.digital.screens.lainnya.AppSettingsStore
import com.draderio.digital.screens.ordertersimpan.OrderStore
import com.draderio.digital.screens.pendapatan.PendapatanStore
import com.draderio.digital.screens.pengeluaran.PengeluaranStore
import com.draderio.digital.screens.penjualan.CartItem
import com.draderio.digital.screens.penjualan.CartStore
import com.draderio.digital.screens.produk.ProductRestockStore
import com.draderio.digital.screens.produk.ProductStore
import com.draderio.digital.screens.transaksi.StoredTransaction
import com.draderio.digital.screens.transaksi.TransactionStore
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(AndroidJUnit4::class)
class CallsTest {
    private val context = StandIn.context
    private val api = StandIn.run { ApiService.create() }
    /**
     * Day string in yyyy-MM-dd form, passed as both ends of a range to ask for today only, and as
     * the date of saved entries.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    private lateinit var store: String

    @Before
    fun owner() {
        // The returned store name is kept for the direct ApiService calls the tests make alongside
        // the stores.
        store = StandIn.loginOwner(name = "Budi")
    }

    // Lets the main looper (and its clock, for delayed retries) run until the answer has come.
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        // NONE marks that no answer has come yet, so a callback that delivers null or false still
        // ends the wait.
        var result: Any? = NONE
        start { result = it }
        // Gives up after 10 seconds, leaving result as NONE.
        val end = System.currentTimeMillis() + 10_000
        while (result === NONE && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // The sleep gives network threads time. Each pass also advances the main looper's
            // clock by 50 ms, so delayed posts such as retries come due; looper time thus runs
            // about five times faster than the 10 ms wall-clock steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Saves a one-item Kopi sale for the store through the API; total, 10000 by default, is used
     * as the item's price and lineTotal and in three argument positions.
     */
    private fun sale(invoice: String, at: Long, total: Long = 10000) = StandIn.call(api.saveTransaksi(store, invoice, at, "Budi", total, 0, 0, total, total, 0, "Tunai", "",
        """[{"productId":1,"productName":"Kopi","quantity":1,"price":$total,"lineTotal":$total}]"""))

    @Test
    fun productStoreLoadsReplacesAndKeepsItsListWhenTheServerFails() {
        StandIn.product(store, "Kopi", 12000, 5)
        await<Unit> { done -> ProductStore.load(context) { done(Unit) } }
        assertEquals(listOf("Kopi"), ProductStore.products.map { it.name })

        // Switching to a store name the server does not know makes the next load fail, as its
        // toast shows; the list from the previous load must stay as it was.
        StorePreferences.setStoreName(context, "Toko yang tidak ada")
        await<Unit> { done -> ProductStore.load(context) { done(Unit) } }
        assertEquals(listOf("Kopi"), ProductStore.products.map { it.name })
        assertEquals("Gagal memuat data produk. Periksa koneksi internet.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun productStoreSavesWithImageUpdatesAndDeletes() {
        // Three known bytes, so the upload can be compared byte for byte with what the image URL
        // serves.
        val image = File.createTempFile("produk", ".jpg").apply { deleteOnExit(); writeBytes(byteArrayOf(9, 8, 7)) }
        val product = Product(0, "Teh", "Minuman", "pcs", "T-1", "899", 2000, 5000, 7)
        // Id 0 together with an image Uri creates the product; the server then holds exactly one
        // product, and its image URL serves the same bytes.
        assertTrue(await { done -> ProductStore.saveToApi(context, product, android.net.Uri.fromFile(image).toString(), done) })
        val saved = StandIn.call(api.getProduk(store)).data!!.single()
        assertArrayEquals(image.readBytes(), OkHttpClient().newCall(Request.Builder().url(saved.image!!).build()).execute().body!!.bytes())

        // Saving the existing product with no image Uri changes name and stock while the image URL
        // stays the same, as the next assert checks.
        assertTrue(await { done -> ProductStore.saveToApi(context, saved.copy(name = "Teh Manis", stock = 9), null, done) })
        val updated = StandIn.call(api.getProduk(store)).data!!.single()
        assertEquals(listOf("Teh Manis", "9", saved.image), listOf(updated.name, updated.stock.toString(), updated.image))

        assertTrue(await { done -> ProductStore.deleteFromApi(context, saved.id, done) })
        assertTrue(StandIn.call(api.getProduk(store)).data!!.isEmpty())
        // A second delete of the same id reports false.
        assertFalse(await { done -> ProductStore.deleteFromApi(context, saved.id, done) })
    }

    @Test
    fun transactionStoreReadsADateRangeRetriesAndCancels() {
        sale("INV-NOW", System.currentTimeMillis())
        // Dated three days back, so a range of today alone excludes it, while the call with no
        // dates returns both sales.
        sale("INV-OLD", System.currentTimeMillis() - 3 * 86_400_000L)
        val todays = await<List<StoredTransaction>> { done -> TransactionStore.getAllFromApi(context, today, today, done) }
        assertEquals(listOf("INV-NOW"), todays.map { it.invoice })
        assertEquals(2, await<List<StoredTransaction>> { done -> TransactionStore.getAllFromApi(context, onResult = done) }.size)

        // Cancelling marks the sale canceled on the server; cancelling the same sale again reports
        // false.
        assertTrue(await { done -> TransactionStore.cancelInApi(context, todays.single().id, done) })
        assertTrue(StandIn.call(api.getTransaksi(store, today, today)).data!!.single().canceled)
        assertFalse(await { done -> TransactionStore.cancelInApi(context, todays.single().id, done) })

        // With an unknown store the history load yields an empty list and a toast, not an
        // exception.
        StorePreferences.setStoreName(context, "Toko yang tidak ada")
        assertTrue(await<List<StoredTransaction>> { done -> TransactionStore.getAllFromApi(context, onResult = done) }.isEmpty())
        assertEquals("Gagal memuat histori transaksi. Server tidak merespons dengan benar.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cashierNameComesFromTheSessionThenTheLogin() {
        // Before any cashier name is set, the name is the logged-in user; a set name is trimmed,
        // so "  Ani " reads back as Ani.
        assertEquals("Budi", TransactionStore.currentCashierName(context))
        TransactionStore.setCurrentCashierName(context, "  Ani ")
        assertEquals("Ani", TransactionStore.currentCashierName(context))
    }

    @Test
    fun financeCallsSaveUpdateDeleteAndTheReportAddsUp() {
        // The financial report takes no store argument, so the asserts compare differences between
        // before and after, not absolute totals.
        val before = StandIn.call(api.getLaporanKeuangan()).data
        StandIn.call(api.savePendapatan(store, "p1", "Sewa etalase", 5000, today))
        // Same id p1 again: the 6000 entry replaces the 5000 one, which the read below confirms.
        StandIn.call(api.savePendapatan(store, "p1", "Sewa etalase", 6000, today))
        StandIn.call(api.savePengeluaran(store, "k1", "Beli gas", "Dapur", 3000, today))
        StandIn.call(api.saveBiaya(store, "b1", "Listrik", 2000, today, "Utilitas", "Tunai", ""))
        sale("INV-LAP", System.currentTimeMillis(), 20000)
        assertEquals(listOf(6000L), StandIn.call(api.getPendapatan(storeName = store)).data!!.map { it.jumlah })
        assertEquals("Dapur", StandIn.call(api.getPengeluaran(storeName = store)).data!!.single().kategori)

        val after = StandIn.call(api.getLaporanKeuangan()).data
        // Worked through: sales rise by the 20000 sale; cash in by 20000 plus the 6000 income,
        // 26000; cash out by 3000 gas plus 2000 electricity, 5000; net profit by 26000 - 5000 =
        // 21000.
        assertEquals(20000, after.totalPenjualan - before.totalPenjualan)
        assertEquals(26000, after.totalKasMasuk - before.totalKasMasuk)
        assertEquals(5000, after.totalKasKeluar - before.totalKasKeluar)
        assertEquals(21000, after.labaBersih - before.labaBersih)

        assertEquals("success", StandIn.call(api.deletePendapatan("p1")).status)
        assertEquals("success", StandIn.call(api.deletePengeluaran("k1")).status)
        assertTrue(StandIn.call(api.getPendapatan(storeName = store)).data!!.isEmpty())
        assertTrue(StandIn.call(api.getPengeluaran(storeName = store)).data!!.isEmpty())
    }

    /**
     * Feeds the app's two today-summary callbacks with this store's expenses and operating costs.
     * Each callback gets its own running sum and loaded flag plus the other's, and both share
     * total, which starts at -1; a negative total means no result yet.
     */
    private fun cashOutToday(role: String, user: String): Long {
        val total = mutableStateOf(-1L)
        val pengeluaranToday = Ref.LongRef(); val biayaToday = Ref.LongRef()
        val pengeluaranLoaded = Ref.BooleanRef(); val biayaLoaded = Ref.BooleanRef()
        api.getPengeluaran(storeName = store).enqueue(TodaySummaryPengeluaranCallback(pengeluaranToday, pengeluaranLoaded, role, user, biayaLoaded, biayaToday, total))
        api.getBiaya(storeName = store).enqueue(TodaySummaryBiayaCallback(biayaToday, biayaLoaded, role, user, pengeluaranLoaded, pengeluaranToday, total))
        // A helper thread polls total until it turns non-negative, while await keeps running the
        // main looper so the enqueued callbacks can be delivered.
        return await { done -> Thread { while (total.value < 0) Thread.sleep(10); done(total.value) }.start() }
    }

    @Test
    fun todaysCashOutCountsAllForTheOwnerAndOwnEntriesForOthers() {
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis() - 86_400_000L))
        StandIn.call(api.savePengeluaran(store, "k-ani", "Beli gas (Ani)", "Dapur", 3000, today))
        StandIn.call(api.savePengeluaran(store, "k-budi", "Sewa (Budi)", "Sewa", 5000, today))
        StandIn.call(api.savePengeluaran(store, "k-old", "Beli gas (Ani)", "Dapur", 7000, yesterday))
        StandIn.call(api.saveBiaya(store, "b-ani", "Listrik Ani", 2000, today, "Utilitas", "Tunai", ""))
        // Owner counts every entry dated today, 3000 + 5000 + 2000 = 10000, leaving out
        // yesterday's 7000. The user ani gets only the Ani entries, 3000 + 2000 = 5000, even
        // though the texts spell Ani with a capital.
        assertEquals(10000L, cashOutToday("Owner", "Budi"))
        assertEquals(5000L, cashOutToday("Kasir", "ani"))
    }

    @Test
    fun localIncomeAndExpenseStoresSaveUpdateDeleteNewestFirst() {
        // Unreadable JSON under items yields an empty list, not an error.
        context.getSharedPreferences("draderio_other_income", 0).edit().putString("items", "{rusak").commit()
        assertTrue(PendapatanStore.getAll(context).isEmpty())
        PendapatanStore.save(context, 1L, 1000, "Parkir")
        // Sleeping 2 ms keeps the two saves' times apart, so the newest-first order is certain.
        Thread.sleep(2)
        PendapatanStore.save(context, null, 2000, "Titipan")
        // Saving with id 1 again replaces the Parkir entry; it still sorts after the newer
        // Titipan.
        PendapatanStore.save(context, 1L, 1500, "Parkir motor")
        assertEquals(listOf("Titipan", "Parkir motor"), PendapatanStore.getAll(context).map { it.note })
        PendapatanStore.delete(context, 1L)
        assertEquals(listOf(2000L), PendapatanStore.getAll(context).map { it.amount })

        // An array mixing a bare number with one object: only the object, id 5, is read back.
        context.getSharedPreferences("draderio_expenses", 0).edit().putString("items", "[1, {\"id\": 5, \"amount\": 10}]").commit()
        assertEquals(listOf(5L), PengeluaranStore.getAll(context).map { it.id })
        // Id 5 updates the existing entry and null adds a new one; after 5 is deleted only Tali is
        // left.
        PengeluaranStore.save(context, 5L, 900, "Plastik", "Kemasan")
        PengeluaranStore.save(context, null, 300, "Tali", "Kemasan")
        PengeluaranStore.delete(context, 5L)
        assertEquals(listOf("Tali"), PengeluaranStore.getAll(context).map { it.note })
    }

    @Test
    fun restockHistoryIsNewestFirstAndRefusesUnreadableData() {
        // Restocks are stored per product id, and the later one, qty 3, comes first.
        ProductRestockStore.addRestock(context, 7L, 5, "Budi")
        Thread.sleep(2)
        ProductRestockStore.addRestock(context, 7L, 3, "Ani")
        assertEquals(listOf(3, 5), ProductRestockStore.getRestock(context, 7L).map { it.qty })
        // Reading the unreadable restock_8 value gives an empty list, but adding to it throws
        // JSONException, so reads and writes treat bad data differently.
        context.getSharedPreferences("product_restock_prefs", 0).edit().putString("restock_8", "rusak").commit()
        assertTrue(ProductRestockStore.getRestock(context, 8L).isEmpty())
        assertTrue(runCatching { ProductRestockStore.addRestock(context, 8L, 1, "Budi") }.exceptionOrNull() is JSONException)
    }

    @Test
    fun cartAndSavedOrders() {
        // Loaded and then cleared so that no earlier cart content leaks in; an empty cart cannot
        // be saved as an order.
        CartStore.load(context)
        CartStore.clear(context)
        assertFalse(OrderStore.saveCurrentCart(context, "Kosong"))
        // Worked through: product 1 gets 1 and then 2 more, 3 in all; product 2 gets 1 and one
        // decrease, which removes it, leaving only (1, 3). Setting a quantity of 0 removes the
        // item too.
        CartStore.add(context, 1L)
        CartStore.add(context, 1L, 2)
        CartStore.add(context, 2L)
        CartStore.decrease(context, 2L)
        assertEquals(listOf(CartItem(1L, 3)), CartStore.getCartItems())
        CartStore.setQuantity(context, 1L, 0)
        assertTrue(CartStore.getCartItems().isEmpty())

        CartStore.add(context, 3L, 2)
        // Unreadable saved orders read as none and are replaced by the next save.
        context.getSharedPreferences("draderio_saved_orders", 0).edit().putString("orders", "rusak").commit()
        assertTrue(OrderStore.getAll(context).isEmpty())
        // A blank name becomes Order 1; newest first then puts Meja 2 ahead of it.
        assertTrue(OrderStore.saveCurrentCart(context, ""))
        Thread.sleep(2)
        assertTrue(OrderStore.saveCurrentCart(context, "Meja 2"))
        val orders = OrderStore.getAll(context)
        assertEquals(listOf("Meja 2", "Order 1"), orders.map { it.name })
        CartStore.clear(context)
        // Continuing Order 1 refills the cleared cart with its item, 2 of product 3.
        OrderStore.continueOrder(context, orders[1])
        assertEquals(listOf(CartItem(3L, 2)), CartStore.getCartItems())
        OrderStore.delete(context, orders[0].id)
        assertEquals(listOf("Order 1"), OrderStore.getAll(context).map { it.name })
        // The cart outlives this test in the JVM: the next test's Kasir starts empty.
        CartStore.clear(context)
    }

    @Test
    fun logoAndFooterAreKeptPerStoreAndLogoutClearsTheSession() {
        // Logo and receipt footer are kept under the current store name: Toko B has no logo and
        // gets the default footer, and switching back brings the first store's values again.
        StorePreferences.setLogoUri(context, "content://logo/a")
        AppSettingsStore.setReceiptFooter(context, "Footer A")
        StorePreferences.setStoreName(context, "Toko B")
        assertNull(StorePreferences.getLogoUri(context))
        assertEquals("Terima Kasih Atas Kunjungan Anda\nBarang yang sudah dibeli tidak dapat ditukar", AppSettingsStore.getReceiptFooter(context))
        StorePreferences.setStoreName(context, store)
        assertEquals("content://logo/a", StorePreferences.getLogoUri(context))
        assertEquals("Footer A", AppSettingsStore.getReceiptFooter(context))

        assertEquals(listOf("Budi", "Owner"), listOf(UserStore.getUsername(context), UserStore.getRole(context)))
        // Logout resets the user to User, the role to Kasir and logged-in to false, but leaves the
        // store name.
        UserStore.logout(context)
        assertEquals(listOf("User", "Kasir", "false"), listOf(UserStore.getUsername(context), UserStore.getRole(context), UserStore.isLoggedIn(context).toString()))
        assertEquals(store, StorePreferences.getStoreName(context))
    }

    private companion object {
        val NONE = Any()
    }
}
