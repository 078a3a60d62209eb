/*
 * Keeps expense records as one JSON array string under a single key in private SharedPreferences.
 * Every operation re-reads and parses the whole stored string, changes the array in memory, and
 * writes the full string back with apply. Stored text that fails to parse is treated as an empty
 * array, so a save or delete after that point starts from nothing.
 */
package com.draderio.digital.screens.pengeluaran

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Local expense store, kept as a JSON array in SharedPreferences. */
object PengeluaranStore {
    private const val PREFS = "draderio_expenses"
    private const val KEY = "items"

    fun getAll(context: Context): List<PengeluaranItem> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY, "[]") ?: "[]"
        val array = runCatching { JSONArray(raw) }.getOrElse { JSONArray() }
        val list = mutableListOf<PengeluaranItem>()
        for (i in 0 until array.length()) {
            // Non-object entries are skipped; missing fields fall back to 0 or an empty string
            // through the opt getters.
            val obj = array.optJSONObject(i) ?: continue
            list.add(
                PengeluaranItem(
                    id = obj.optLong("id"),
                    amount = obj.optLong("amount"),
                    note = obj.optString("note"),
                    category = obj.optString("category"),
                    createdAt = obj.optLong("createdAt")
                )
            )
        }
        // Newest first; entries with equal createdAt keep their stored order because the sort is
        // stable.
        return list.sortedByDescending { it.createdAt }
    }

    @Throws(JSONException::class)
    fun save(context: Context, id: Long?, amount: Long, note: String, category: String) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val array = read(context)

        // A null id creates a new entry keyed by the current epoch milliseconds.
        val finalId = id ?: System.currentTimeMillis()
        var updated = false
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            if (obj.optLong("id") == finalId) {
                // Only the first match is updated, and its id and createdAt stay as they were.
                obj.put("amount", amount).put("note", note).put("category", category)
                updated = true
                break
            }
        }
        // A given id that matches no entry is appended as a new record carrying that id.
        if (!updated) {
            array.put(JSONObject().apply {
                put("id", finalId)
                put("amount", amount)
                put("note", note)
                put("category", category)
                put("createdAt", System.currentTimeMillis())
            })
        }
        prefs.edit().putString(KEY, array.toString()).apply()
    }

    fun delete(context: Context, id: Long) {
        val old = read(context)
        val fresh = JSONArray()
        for (i in 0 until old.length()) {
            val obj = old.optJSONObject(i) ?: continue
            // Drops every entry with this id, not only the first; non-object entries are dropped
            // as well.
            if (obj.optLong("id") != id) fresh.put(obj)
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, fresh.toString()).apply()
    }

    private fun read(context: Context): JSONArray {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, "[]") ?: "[]"
        return runCatching { JSONArray(raw) }.getOrElse { JSONArray() }
    }
}
