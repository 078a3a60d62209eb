/*
 * Calls ApiService's account endpoints with no screen involved: a freshly named store is
 * registered, its owner logs in with the Owner role, and a different password gets the error
 * status.
 */
package com.draderio.digital

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ApiServiceTest {
    private val api = StandIn.run { ApiService.create() }

    @Test
    fun registerThenLogin() {
        val store = StandIn.uniqueStore()
        assertEquals("success", StandIn.call(api.register(store, "$store@mail.test", "0812", "Budi", "rahasia")).status)
        val login = StandIn.call(api.login(store, "Budi", "rahasia"))
        assertEquals("success", login.status)
        assertEquals("Owner", login.data?.role)
        assertEquals("error", StandIn.call(api.login(store, "Budi", "salah")).status)
    }
}
