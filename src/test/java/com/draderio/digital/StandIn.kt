package com.draderio.digital

import android.content.Context
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.draderio.stub.StubServer
import org.robolectric.shadows.ShadowLooper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call

/**
 * Test and launch set-up: one stand-in server per JVM, the app pointed at it, and Retrofit made to
 * deliver callbacks on the main looper as on a phone. Runs before the first Retrofit is built.
 */
object StandIn {
    val baseUrl: String

    init {
        if (System.getProperty("draderio.api.url") == null) {
            System.setProperty("java.vm.name", "Dalvik")
            System.setProperty("draderio.api.url", StubServer.start().baseUrl)
        }
        baseUrl = System.getProperty("draderio.api.url")!!
    }

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** A store name no other test uses. */
    fun uniqueStore(prefix: String = "Toko") = "$prefix ${System.nanoTime()}"

    /** Runs a call synchronously, as the tests' own way to set up or check the server's data. */
    fun <T> call(call: Call<T>): T = call.execute().body()!!

    /** Registers an owner and stores the session as the login screen does. */
    fun loginOwner(store: String = uniqueStore(), name: String = "Budi", password: String = "rahasia"): String {
        call(ApiService.create().register(store, "${System.nanoTime()}@mail.test", "0812", name, password))
        UserStore.login(context, name, "Owner")
        StorePreferences.setStoreName(context, store)
        return store
    }

    /** A staff member of the store, logged in with the given role. */
    fun loginStaff(store: String, role: String, name: String = "Rina") {
        call(com.draderio.digital.screens.lainnya.PegawaiApi.create().addPegawai(store, name, role, "0813", "staf"))
        UserStore.login(context, name, role)
        StorePreferences.setStoreName(context, store)
    }

    private val started = mutableListOf<ActivityScenario<MainActivity>>()

    /** Starts MainActivity as the launcher does; closeActivities() ends it after the test. */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { started += it }

    fun closeActivities() {
        started.forEach { it.close() }
        started.clear()
    }

    /** A product of the store on the server; returns its id. */
    fun product(store: String, name: String, price: Long, stock: Int, barcode: String = ""): Long {
        val t = "text/plain".toMediaType()
        fun body(v: Any) = v.toString().toRequestBody(t)
        call(ApiService.create().saveProdukWithImage(body(store), body(0), body(name), body("Minuman"), body("pcs"), body(""), body(barcode), body(price / 2), body(price), body(stock), null))
        return call(ApiService.create().getProduk(store)).data!!.first { it.name == name }.id
    }

    /** Lets queued callbacks and delayed posts run. */
    fun idle() = ShadowLooper.idleMainLooper()
}
