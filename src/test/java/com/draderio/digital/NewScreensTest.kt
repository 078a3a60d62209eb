/*
 * Runs MainActivity under Robolectric against the API server that StandIn points the app at,
 * drives the screens under "Lainnya" and "Histori" through Ui's text lookups, and checks each
 * outcome both on screen and by calling the API directly. Each test logs in a fresh owner whose
 * store name is made unique with System.nanoTime, so tests do not read each other's store rows.
 * Answers from the system are faked with Robolectric shadows: answer() returns a result to the
 * activity the app started, grant() grants permissions, and pairedPrinter() installs a bonded
 * Bluetooth device. The scenario that open() or StandIn.launch() stores must exist before answer()
 * or scenario.onActivity is used.
 */
package com.draderio.digital

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.draderio.digital.screens.lainnya.AbsensiApi
import com.draderio.digital.screens.lainnya.AppSettingsStore
import com.draderio.digital.screens.produk.ProductStore
import com.draderio.digital.utils.BluetoothPrinter
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

@RunWith(AndroidJUnit4::class)
class NewScreensTest {
    @get:Rule
    val rule = StandIn.run { createEmptyComposeRule() }
    private val ui = Ui(rule)

    @After
    fun closeActivities() = StandIn.closeActivities()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Computed once per test instance in the default locale, and used as the tanggal of every
     * attendance lookup below.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    /**
     * Exact-text taps: the menu label must match the whole text of a node, because Ui.click does
     * no substring matching by default.
     */
    private fun open(menu: String) {
        scenario = StandIn.launch()
        ui.click("Lainnya")
        ui.click(menu)
    }

    /**
     * Grants on the Application's shadow, so the activity's later permission checks pass. Call it
     * before the screen asks.
     */
    private fun grant(vararg permissions: String) = shadowOf(StandIn.context as android.app.Application).grantPermissions(*permissions)

    // Answers the activity that the app started for a result, as the picker or camera would.
    private fun answer(data: Intent) = rule.waitForIdle().also { StandIn.idle() }.let { scenario.onActivity {
        // Waiting for idle and idling the looper first makes sure the tap's startActivityForResult
        // has been recorded. If nothing was started, started is null and reading its intent
        // throws.
        val started = shadowOf(it).nextStartedActivityForResult
        // Reuses the recorded intent, so its request code matches the one the activity is waiting
        // for.
        shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, data)
    } }

    @Test
    fun storeProfileIsSavedWithLogoOnServerAndPhone() {
        // The returned store name is also the name the profile screen shows first, which is why
        // the test waits for it.
        val store = StandIn.loginOwner()
        // Set only on the phone before the screen opens. The server's receipt_footer is later
        // expected to equal it, so saving the profile has to send the local footer.
        AppSettingsStore.setReceiptFooter(StandIn.context, "Sampai jumpa lagi")
        open("Profil Toko")
        ui.waitFor(store)
        ui.set("Nama Toko", "$store Baru")
        ui.set("Tagline", "Murah meriah")
        ui.set("Alamat", "Jl. Mawar 1")
        // Four arbitrary bytes are enough here, because the file is only compared byte for byte
        // with what the logo URL serves.
        val logo = File.createTempFile("logo", ".png").apply { deleteOnExit(); writeBytes(byteArrayOf(1, 2, 3, 4)) }
        ui.click("Pilih Logo")
        answer(Intent().setData(Uri.fromFile(logo)))
        ui.click("Simpan Profil")
        // The phone's stored store name changing to the new one is the sign that the save has
        // finished. Idling on every poll lets OkHttp answers that were posted to the main looper
        // run.
        rule.waitUntil(10_000) { StandIn.idle(); StorePreferences.getStoreName(StandIn.context) == "$store Baru" }

        // Looked up under the new name: on StubServer, renaming nama_toko also rewrites store_name
        // in every store table, so the old name no longer finds the row.
        val saved = StandIn.call(ApiService.create().getToko("$store Baru")).data
        assertEquals("Murah meriah", saved.tagline)
        assertEquals("Jl. Mawar 1", saved.alamat)
        assertEquals("Sampai jumpa lagi", saved.receipt_footer)
        // Downloads the logo with a plain OkHttpClient outside the app. The !! makes the test fail
        // when no logo URL was saved.
        val bytes = OkHttpClient().newCall(Request.Builder().url(saved.logo_url!!).build()).execute().body!!.bytes()
        assertArrayEquals(logo.readBytes(), bytes)
        assertEquals("Jl. Mawar 1", StorePreferences.getAddress(StandIn.context))
    }

    @Test
    fun staffChecksInThenOutWithPhotoAndLocation() {
        // The name is made unique because attendance records are looked up by employee name and
        // date only, not by store.
        StandIn.loginStaff(StandIn.loginOwner(), "Kasir", name = "Rina ${System.nanoTime()}")
        // Granted up front, so neither the camera nor the location step is left waiting on a
        // permission dialog.
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = StandIn.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Latitude -6.2 and longitude 106.8 are expected back as the string "-6.2,106.8": latitude
        // first, a comma, and no space.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8 })
        // An 8×8 bitmap under the "data" extra, the shape of the thumbnail result that
        // ACTION_IMAGE_CAPTURE returns; the same intent answers both check-in and check-out.
        val photo = Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        open("Absensi & Staf")
        ui.click("Absen Masuk")
        answer(photo)
        ui.waitFor("Absen Pulang")
        ui.click("Absen Pulang")
        answer(photo)
        ui.waitFor("Absensi hari ini sudah lengkap")

        // Fetched under the username that loginStaff stored. The !! fails the test if no record
        // exists for today.
        val rec = StandIn.call(AbsensiApi.create().getAbsensi(UserStore.getUsername(StandIn.context), today)).data!!
        assertEquals("-6.2,106.8", rec.lokasiMasuk)
        assertNotNull(rec.jamKeluar)
        assertTrue(rec.fotoKeluar!!.isNotEmpty())
    }

    @Test
    fun ownerSeesTheDaysRecordsAndDeletesOne() {
        StandIn.loginOwner()
        val name = "Tono ${System.nanoTime()}"
        // Both records are created through the API, not the screen, with location "0,0" and an
        // empty photo, and are dated today by the server.
        StandIn.call(AbsensiApi.create().submitAbsen("masuk", name, "Staf", "0,0", ""))
        val other = "Sari ${System.nanoTime()}"
        StandIn.call(AbsensiApi.create().submitAbsen("masuk", other, "Staf", "0,0", ""))
        open("Absensi & Staf")
        ui.click(name)
        ui.click("Hapus Absen")
        ui.waitGone(name)
        // A missing record comes back as data null, since StubServer's ok() drops null values from
        // the reply.
        assertEquals(null, StandIn.call(AbsensiApi.create().getAbsensi(name, today)).data)

        // Already deleted on another phone: the server refuses, and the record stays selected.
        ui.click(other)
        // Deletes the second record behind the screen's back. The screen's own delete then removes
        // no row, and the server answers with an error instead of success.
        StandIn.call(AbsensiApi.create().deleteAbsensi(StandIn.call(AbsensiApi.create().getAbsensi(other, today)).data!!.id!!))
        ui.click("Hapus Absen")
        rule.waitUntil(10_000) { StandIn.idle(); ShadowToast.getTextOfLatestToast() == "Gagal menghapus absen" }
        ui.node("Hapus Absen").assertExists()
    }

    /**
     * Each call replaces the adapter's bonded set with this one device only, so an earlier printer
     * disappears from the list while it may stay connected. A null name is allowed, and
     * granted=false leaves BLUETOOTH_CONNECT ungranted.
     */
    private fun pairedPrinter(name: String?, address: String, granted: Boolean = true) = ShadowBluetoothDevice.newInstance(address).also { device ->
        shadowOf(device).setName(name)
        val adapter = (StandIn.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(device))
        if (granted) grant(Manifest.permission.BLUETOOTH_CONNECT)
    }

    @Test
    fun printerConnectsToAPairedDevice() {
        StandIn.loginOwner()
        pairedPrinter("EPPOS-58", "00:11:22:33:44:55")
        open("Perangkat & Printer")
        ui.click("EPPOS-58")
        ui.waitFor("Terhubung: EPPOS-58")
        // "‹" is the back arrow. Reopening the screen must still show the connection, so it
        // outlives the screen.
        ui.click("‹")
        ui.click("Perangkat & Printer")
        ui.waitFor("Terhubung: EPPOS-58")

        ui.click("‹")
        // A bonded device with no name is expected to be listed as "Unknown Device".
        pairedPrinter(null, "00:11:22:33:44:57")
        ui.click("Perangkat & Printer")
        ui.click("Unknown Device")
        ui.waitFor("Terhubung: Unknown Device")
    }

    @Test
    fun printerScreenWaitsForThePermissionAndSurvivesADenial() {
        StandIn.loginOwner()
        // granted=false makes the screen request BLUETOOTH_CONNECT itself, and the test waits for
        // that pending state.
        pairedPrinter("EPPOS-58", "00:11:22:33:44:77", granted = false)
        open("Perangkat & Printer")
        ui.waitFor("Menunggu izin Bluetooth...")
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            // Answers the recorded request directly with a single denial, as the system dialog
            // would.
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        ui.waitFor("Izin Bluetooth diperlukan untuk melihat printer")
        // After a denial, the bonded printer's name must not appear anywhere on the screen.
        assertFalse(ui.exists("EPPOS-58"))
    }

    @Test
    fun printerThatRefusesLeavesTheConnectedOnePrinting() {
        val store = StandIn.loginOwner()
        // Kept so that the bytes printed later can be read from this device's socket.
        val connected = pairedPrinter("EPPOS-58", "00:11:22:33:44:56")
        open("Perangkat & Printer")
        ui.click("EPPOS-58")
        ui.waitFor("Terhubung: EPPOS-58")
        ui.click("‹")
        val device = pairedPrinter("EPPOS-80", "00:11:22:33:44:66")
        // The host's socket of the device, closed: connecting to it fails.
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close()
        ui.click("Perangkat & Printer")
        ui.click("EPPOS-80")
        rule.waitUntil(10_000) { StandIn.idle(); ShadowToast.getTextOfLatestToast() == "Gagal menghubungkan" }
        assertFalse(ui.exists("Terhubung: EPPOS-80"))
        ui.node("Terhubung: EPPOS-58").assertExists()

        // A sale saved straight to the server: subtotal 5000, discount 0, tax 0, total 5000, paid
        // 5000, change 0, with one line of Teh, 1 × 5000.
        StandIn.call(ApiService.create().saveTransaksi(store, "INV-P2", System.currentTimeMillis(), "Budi", 5000, 0, 0, 5000, 5000, 0, "Tunai", "",
            """[{"productId":1,"productName":"Teh","quantity":1,"price":5000,"lineTotal":5000}]"""))
        ui.click("‹")
        ui.click("Histori")
        ui.waitFor("INV-P2")
        // The icon with content description "Cetak" opens the print preview, and the text "Cetak"
        // inside it prints. onNodeWithContentDescription fails if more than one such icon exists.
        rule.onNodeWithContentDescription("Cetak").performClick()
        ui.click("Cetak")
        rule.waitUntil(10_000) { StandIn.idle(); ShadowToast.getTextOfLatestToast() == "Struk dicetak" }
        // Reads everything available in the device socket's output sink. The receipt is expected
        // to carry the invoice number.
        val sink = shadowOf(connected.createRfcommSocketToServiceRecord(UUID.randomUUID())).outputStreamSink
        assertTrue(String(ByteArray(sink.available()).also { sink.read(it) }).contains("INV-P2"))
    }

    // A phone-sized screen: on the default one the change line leaves the product list no room.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun historyListsSalesCancelsOneAndPrintsTheOther() {
        // The owner is named "Budi".
        val store = StandIn.loginOwner(name = "Budi")
        // Kopi at 12000 with stock 10. StandIn.product also sends a cost price of 12000 / 2 =
        // 6000.
        val kopi = StandIn.product(store, "Kopi", 12000, 10)
        AppSettingsStore.setReceiptFooter(StandIn.context, "Sampai jumpa lagi")
        val printer = pairedPrinter("EPPOS-58", "00:11:22:33:44:88")
        scenario = StandIn.launch()
        // The Kasir's list holds this store's product, as the server last answered.
        fun stockShown(stock: Int) = rule.waitUntil(10_000) { StandIn.idle(); ProductStore.products.any { it.id == kopi && it.stock == stock } }
        stockShown(10)
        // Each pass sells one Kopi paid with 20000, so the change is 20000 − 12000 = 8000, shown
        // as "Rp 8.000". The stock then reads 9 after the first pass (sold = 0) and 8 after the
        // second.
        repeat(2) { sold ->
            ui.click("Kopi")
            ui.type("Jumlah Bayar (Rp)", "20000")
            ui.click("Bayar")
            ui.waitFor("Kembalian: Rp 8.000")
            stockShown(9 - sold)
        }
        ui.click("Lainnya")
        ui.click("Perangkat & Printer")
        ui.click("EPPOS-58")
        ui.waitFor("Terhubung: EPPOS-58")
        ui.click("‹")
        // Sorted newest first. The destructuring needs at least two sales, and exactly two exist
        // here; newest is the second sale made.
        val (newest, other) = StandIn.call(ApiService.create().getTransaksi(store)).data!!.sortedByDescending { it.createdAt }
        ui.click("Histori")
        ui.waitFor(newest.invoice)
        // The first "Hapus" icon is expected to belong to the newest sale, because the list is
        // shown newest first.
        rule.onAllNodesWithContentDescription("Hapus")[0].performClick()
        // On StubServer, cancelling puts the sale's single Kopi back into stock.
        ui.click("Batalkan")
        ui.waitGone(newest.invoice)
        ui.click(other.invoice)
        ui.waitFor("Kopi (Rp 12.000)")
        // The sale's lines are shown once.
        assertEquals(1, rule.onAllNodes(hasText("Kopi", substring = true), useUnmergedTree = true).fetchSemanticsNodes().size)
        rule.onNodeWithContentDescription("Cetak").performClick()
        // The preview shows the remaining sale's line as quantity × price without the currency
        // prefix.
        ui.waitFor("1 x 12.000", substring = true)
        // The footer set locally at the start must appear in the preview as well as in the printed
        // text.
        ui.node("Sampai jumpa lagi", substring = true).assertExists()
        ui.click("Cetak")
        rule.waitUntil(10_000) { StandIn.idle(); ShadowToast.getTextOfLatestToast() == "Struk dicetak" }
        val sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).outputStreamSink
        val printed = String(ByteArray(sink.available()).also { sink.read(it) })
        assertTrue(printed.contains(other.invoice) && printed.contains("Sampai jumpa lagi"))

        ui.click("Lainnya")
        ui.click("Penjualan Dihapus")
        // The cancelled sale must be listed under "Penjualan Dihapus".
        ui.waitFor(newest.invoice)
    }

    @Test
    fun receiptSaysSoWithNoPrinterConnected() {
        val store = StandIn.loginOwner()
        // The printer object outlives each test in this JVM: start with none connected.
        BluetoothPrinter::class.java.getDeclaredField("connectedName").apply { isAccessible = true }.set(null, null)
        StandIn.call(ApiService.create().saveTransaksi(store, "INV-P1", System.currentTimeMillis(), "Budi", 5000, 0, 0, 5000, 5000, 0, "Tunai", "",
            """[{"productId":1,"productName":"Teh","quantity":1,"price":5000,"lineTotal":5000}]"""))
        scenario = StandIn.launch()
        ui.click("Histori")
        ui.waitFor("INV-P1")
        rule.onNodeWithContentDescription("Cetak").performClick()
        ui.click("Cetak")
        // The whole toast text must match, including the hint in brackets.
        rule.waitUntil(10_000) { StandIn.idle(); ShadowToast.getTextOfLatestToast() == "Belum ada printer terhubung (Perangkat & Printer)" }
    }

    @Test
    fun upgradeShowsAmountToPayAndStaysUnpaid() {
        val store = StandIn.loginOwner(name = "Budi")
        open("Upgrade Premium")
        ui.click("12 Bulan")
        ui.click("Bayar 12 Bulan (QRIS)")
        ui.waitFor("Total bayar: Rp", substring = true)
        // Takes the first text of the "Kode unik:" node, cuts everything up to ": " and parses the
        // rest as a Long. Any other format throws.
        val code = ui.node("Kode unik:", substring = true).fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text][0].text.substringAfter(": ").toLong()
        // The expected total is the 12-month price plus the code in Indonesian grouping: code 123
        // gives 399123, shown as "Total bayar: Rp 399.123".
        ui.node("Total bayar: Rp " + String.format(Locale("id", "ID"), "%,d", 399000 + code)).assertExists()
        ui.click("3 Bulan")
        // Choosing another plan must hide the total of the earlier payment request.
        assertFalse(ui.exists("Total bayar: Rp", substring = true))
        // Logging in again still gives is_vip 0, because asking for payment does not mark the
        // account paid.
        assertEquals(0, StandIn.call(ApiService.create().login(store, "Budi", "rahasia")).data?.isVip)
    }

    @Test
    fun deletedSalesAreRestoredOrDeletedForGood() {
        val store = StandIn.loginOwner()
        val api = ApiService.create()
        listOf("INV-A1", "INV-B2").forEach {
            StandIn.call(api.saveTransaksi(store, it, System.currentTimeMillis(), "Budi", 5000, 0, 0, 5000, 5000, 0, "Tunai", "",
                """[{"productId":1,"productName":"Teh","quantity":1,"price":5000,"lineTotal":5000}]"""))
        }
        // Cancels every sale of the store through the API, so both of them appear on the
        // deleted-sales screen.
        StandIn.call(api.getTransaksi(store)).data!!.forEach { StandIn.call(api.cancelTransaksi(it.id)) }
        open("Penjualan Dihapus")
        ui.waitFor("INV-A1")
        // Only clickable "Pulihkan" nodes are matched. The first one restores one sale, which then
        // leaves the list.
        rule.onAllNodes(hasText("Pulihkan") and hasClickAction())[0].performClick()
        // Waits until a single "Pulihkan" is left, meaning the restore has been shown.
        rule.waitUntil(10_000) { StandIn.idle(); rule.onAllNodes(hasText("Pulihkan")).fetchSemanticsNodes().size == 1 }
        // Only one sale is still cancelled, so "Hapus Permanen" deletes that one and the
        // empty-list text follows.
        ui.click("Hapus Permanen")
        ui.waitFor("Tidak ada penjualan yang dibatalkan")
        val left = StandIn.call(api.getTransaksi(store)).data!!
        assertEquals(1, left.size)
        // The one sale left is the restored, uncancelled one.
        assertFalse(left.single().canceled)
    }
}
