/*
 * Keeps named snapshots of the shopping cart as a JSON array in a private SharedPreferences file.
 * saveCurrentCart copies the current CartStore items into a new entry, and getAll parses the
 * entries back into SavedOrder objects, newest first. continueOrder rebuilds the cart from one
 * entry, and delete rewrites the array without a given id. Every change reads the whole array
 * through read, edits it and stores it back through write.
 */
package com.draderio.digital.screens.ordertersimpan

import android.content.Context
import com.draderio.digital.screens.penjualan.CartStore
import org.json.JSONArray
import org.json.JSONObject

object OrderStore {
    private const val PREFS = "draderio_saved_orders"
    private const val KEY = "orders"

    fun getAll(context: Context): List<SavedOrder> {
        val array = read(context)

        // Entries that are not JSON objects are skipped, and missing fields fall back to 0, or to
        // "Order" for the name.
        return (0 until array.length()).mapNotNull { index ->
            val item = array.optJSONObject(index) ?: return@mapNotNull null
            val itemsArray = item.optJSONArray("items") ?: JSONArray()
            val items = (0 until itemsArray.length()).mapNotNull { itemIndex ->
                val cartItem = itemsArray.optJSONObject(itemIndex) ?: return@mapNotNull null
                SavedOrderItem(
                    productId = cartItem.optLong("productId"),
                    quantity = cartItem.optInt("quantity")
                )
            }

            SavedOrder(
                id = item.optLong("id"),
                name = item.optString("name", "Order"),
                createdAt = item.optLong("createdAt"),
                items = items
            )
        }.sortedByDescending { it.createdAt }
    }

    fun saveCurrentCart(context: Context, name: String): Boolean {
        CartStore.load(context)
        // The cart is loaded from context before it is checked; an empty cart stores nothing and
        // returns false.
        if (CartStore.getCartItems().isEmpty()) return false

        val array = read(context)
        val saved = JSONObject()
        saved.put("id", System.currentTimeMillis())
        // A blank name gets a numbered default: with two orders stored it becomes "Order 3", and
        // after deletions such names can repeat.
        saved.put("name", name.ifBlank { "Order ${array.length() + 1}" })
        saved.put("createdAt", System.currentTimeMillis())

        val cartArray = JSONArray()
        CartStore.getCartItems().forEach { item ->
            val cartItem = JSONObject()
            cartItem.put("productId", item.productId)
            cartItem.put("quantity", item.quantity)
            cartArray.put(cartItem)
        }
        saved.put("items", cartArray)

        array.put(saved)
        write(context, array)
        return true
    }

    fun continueOrder(context: Context, order: SavedOrder) {
        // The cart is cleared first, so the saved order replaces its contents instead of being
        // added to them.
        CartStore.clear(context)
        order.items.forEach { item ->
            CartStore.add(context, item.productId, item.quantity)
        }
    }

    fun delete(context: Context, id: Long) {
        val oldArray = read(context)
        val newArray = JSONArray()

        for (index in 0 until oldArray.length()) {
            val item = oldArray.optJSONObject(index)
            // Every entry with the matching id is removed, and entries that are not objects are
            // dropped from the rewritten array too.
            val itemId = item?.optLong("id") ?: 0L
            if (item != null && itemId != id) {
                newArray.put(item)
            }
        }

        write(context, newArray)
    }

    private fun read(context: Context): JSONArray {
        // A missing key or unparseable stored text yields an empty array, which the next write
        // then stores over it.
        return runCatching {
            JSONArray(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]") ?: "[]"
            )
        }.getOrDefault(JSONArray())
    }

    private fun write(context: Context, array: JSONArray) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, array.toString())
            .apply()
    }
}
