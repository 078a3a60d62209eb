/*
 * Stores income entries, each with an amount, a note and a creation time, as a JSON array in a
 * private SharedPreferences file. getAll parses them newest first, save updates or appends one
 * entry by id, and delete rewrites the array without an id. Every change reads the full array and
 * writes it back.
 */
package com.draderio.digital.screens.pendapatan

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PendapatanStore {
    private const val PREFS = "draderio_other_income"
    private const val KEY = "items"

    fun getAll(context: Context): List<PendapatanItem> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY, "[]") ?: "[]"
        val array = runCatching { JSONArray(raw) }
            .getOrDefault(JSONArray())

        // Entries that are not objects are skipped, and missing fields default to 0 or to an empty
        // note.
        return (0 until array.length()).mapNotNull { index ->
            val item = array.optJSONObject(index) ?: return@mapNotNull null
            PendapatanItem(
                id = item.optLong("id"),
                amount = item.optLong("amount"),
                note = item.optString("note"),
                createdAt = item.optLong("createdAt")
            )
        }.sortedByDescending { it.createdAt }
    }

    @Throws(JSONException::class)
    fun save(context: Context, id: Long?, amount: Long, note: String) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val array = read(context)
        // With no id, a new one is taken from the clock; a given id that matches nothing is
        // appended as a new entry with that id.
        val targetId = id ?: System.currentTimeMillis()
        var found = false

        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i)
            // Only the first match is edited, and its createdAt is kept.
            if (item != null && item.optLong("id") == targetId) {
                item.put("amount", amount)
                item.put("note", note)
                found = true
                break
            }
        }

        if (!found) {
            val item = JSONObject()
            item.put("id", targetId)
            item.put("amount", amount)
            item.put("note", note)
            item.put("createdAt", System.currentTimeMillis())
            array.put(item)
        }

        prefs.edit().putString(KEY, array.toString()).apply()
    }

    fun delete(context: Context, id: Long) {
        val oldArray = read(context)
        val newArray = JSONArray()

        for (index in 0 until oldArray.length()) {
            val item = oldArray.optJSONObject(index)
            // Every entry with that id is removed, along with any entries that are not objects.
            if (item != null && item.optLong("id") != id) {
                newArray.put(item)
            }
        }

        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, newArray.toString())
            .apply()
    }

    private fun read(context: Context): JSONArray {
        // Unparseable stored text gives an empty array, which the next save or delete then writes
        // over it.
        return runCatching {
            JSONArray(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]") ?: "[]"
            )
        }.getOrDefault(JSONArray())
    }
}
