/*
 * Keeps the shopping cart as one process-wide in-memory list and persists it as a JSON array
 * string in private SharedPreferences. load fills the list once per process. Every method that
 * changes the cart then rewrites the whole array through save. Calls made before load work on an
 * empty list, and their save overwrites the stored cart.
 */
package com.draderio.digital.screens.penjualan

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object CartStore {
    private const val PREFS = "draderio_cart"
    private const val KEY_CART = "cart"

    private val items = mutableListOf<CartItem>()
    private var loaded = false

    fun load(context: Context) {
        // The flag is set before reading. Later calls, even with another Context, return without
        // rereading, and a failed parse is not retried.
        if (loaded) return
        loaded = true
        items.clear()

        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_CART, null).orEmpty()

        // A missing key or an empty string leaves the cart empty.
        if (json.isBlank()) return
        // If an element is not an object, parsing stops there. Entries read before it are kept and
        // the exception is dropped.
        runCatching {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val pid = o.optLong("productId")
                val qty = o.optInt("quantity")
                // optLong and optInt give 0 for missing fields, so entries with a missing or
                // non-positive id or quantity are skipped.
                if (pid > 0 && qty > 0) items.add(CartItem(pid, qty))
            }
        }
    }

    /**
     * Returns a copy, so callers can only change the cart through the methods that save.
     */
    fun getCartItems(): List<CartItem> = items.toList()

    fun quantityOf(productId: Long): Int = items.firstOrNull { it.productId == productId }?.quantity ?: 0

    fun add(context: Context, productId: Long, quantity: Int = 1) {
        // An existing entry is merged rather than duplicated. For example, 2 plus the default 1
        // gives 3.
        val idx = items.indexOfFirst { it.productId == productId }
        if (idx >= 0) {
            val cur = items[idx]
            items[idx] = cur.copy(quantity = cur.quantity + quantity)
        } else {
            items.add(CartItem(productId, quantity))
        }
        save(context)
    }

    fun setQuantity(context: Context, productId: Long, quantity: Int) {
        if (quantity <= 0) {
            remove(context, productId)
            return
        }
        val idx = items.indexOfFirst { it.productId == productId }
        if (idx >= 0) {
            items[idx] = items[idx].copy(quantity = quantity)
        } else {
            items.add(CartItem(productId, quantity))
        }
        save(context)
    }

    fun clear(context: Context) {
        items.clear()
        save(context)
    }

    fun remove(context: Context, productId: Long) {
        items.removeAll { it.productId == productId }
        save(context)
    }

    /**
     * A quantity of 1, or an absent product (0), removes the entry instead of leaving 0. A
     * quantity of 3 becomes 2 through setQuantity.
     */
    fun decrease(context: Context, productId: Long) {
        val qty = quantityOf(productId)
        if (qty <= 1) {
            remove(context, productId)
            return
        }
        setQuantity(context, productId, qty - 1)
    }

    private fun save(context: Context) {
        val arr = JSONArray()
        items.forEach { item ->
            val o = JSONObject()
            o.put("productId", item.productId)
            o.put("quantity", item.quantity)
            arr.put(o)
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_CART, arr.toString())
            .apply()
    }
}
