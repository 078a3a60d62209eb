/*
 * Keeps a restock history for each product in private SharedPreferences, as one JSON array string
 * under a key built from the product id. addRestock appends an entry stamped with the current
 * time, and getRestock reads the array back newest first.
 */
package com.draderio.digital.screens.produk

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ProductRestockStore {

    private const val PREF_RESTOCK = "product_restock_prefs"
    
    // Data class untuk Riwayat Restock
    data class RestockItem(val date: Long, val qty: Int, val by: String)

    /**
     * If the stored string is not a valid JSON array, JSONArray throws and nothing is written.
     */
    @Throws(JSONException::class)
    fun addRestock(context: Context, productId: Long, qty: Int, by: String) {
        val prefs = context.getSharedPreferences(PREF_RESTOCK, Context.MODE_PRIVATE)
        val key = "restock_$productId"

        val old = prefs.getString(key, "[]") ?: "[]"
        val arr = JSONArray(old)

        val obj = JSONObject().apply {
            put("date", System.currentTimeMillis())
            put("qty", qty)
            put("by", by)
        }
        arr.put(obj)

        prefs.edit().putString(key, arr.toString()).apply()
    }

    fun getRestock(context: Context, productId: Long): List<RestockItem> {
        val prefs = context.getSharedPreferences(PREF_RESTOCK, Context.MODE_PRIVATE)
        val key = "restock_$productId"

        val raw = prefs.getString(key, "[]") ?: "[]"
        // Unlike addRestock, a malformed stored string gives an empty history instead of an
        // exception.
        val arr = runCatching { JSONArray(raw) }.getOrElse { JSONArray() }

        val list = mutableListOf<RestockItem>()
        for (i in 0 until arr.length()) {
            // Non-object elements are skipped. Missing fields become 0, or "Admin" for by.
            val obj = arr.optJSONObject(i) ?: continue
            list.add(
                RestockItem(
                    date = obj.optLong("date"),
                    qty = obj.optInt("qty"),
                    by = obj.optString("by", "Admin")
                )
            )
        }
        return list.sortedByDescending { it.date }
    }
}
