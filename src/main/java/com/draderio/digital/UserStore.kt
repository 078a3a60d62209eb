/*
 * Holds the logged-in user's session (login flag, username, role) in its own preferences file,
 * separate from the store profile. login writes all three values in one edit, and logout wipes the
 * file, so every getter then returns its default.
 */
package com.draderio.digital

import android.content.Context
import androidx.core.content.edit

object UserStore {
    private const val PREF_NAME = "DraderioUserSession"
    private const val KEY_USERNAME = "username"
    private const val KEY_ROLE = "role"
    private const val KEY_IS_LOGGED_IN = "is_logged_in"

    fun login(context: Context, username: String, role: String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // The flag and both strings are committed together, so readers never see the flag set
        // without a username and role.
        prefs.edit {
            putBoolean(KEY_IS_LOGGED_IN, true)
            putString(KEY_USERNAME, username)
            putString(KEY_ROLE, role)
        }
    }

    fun logout(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Clears every key in this file, not only the three written by login.
        prefs.edit { clear() }
    }

    fun isLoggedIn(context: Context): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_IS_LOGGED_IN, false)
    }

    // Ambil peran pengguna (default: Kasir)
    fun getRole(context: Context): String {
        // After logout or before any login this returns "Kasir", and getUsername returns "User".
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_ROLE, "Kasir") ?: "Kasir"
    }

    // Ambil nama pengguna
    fun getUsername(context: Context): String {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_USERNAME, "User") ?: "User"
    }
}
