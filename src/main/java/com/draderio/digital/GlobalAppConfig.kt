/*
 * Keeps the app-wide theme and language choices as strings in one private SharedPreferences file,
 * each with a fixed default when nothing has been stored. The user role is not kept here; it is
 * read through UserStore.
 */
package com.draderio.digital

import android.content.Context

object GlobalAppConfig {

    private const val PREF_NAME = "DraderioGlobalConfig"

    // ================= TEMA (GLOBAL) =================
    fun setTheme(context: Context, theme: String) {
        // apply updates the in-memory value at once and writes to disk in the background, so
        // getTheme sees the new theme immediately.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString("global_theme", theme)
            .apply()
    }

    fun getTheme(context: Context): String {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString("global_theme", "Terang (Light)") ?: "Terang (Light)"
    }

    // ================= BAHASA (GLOBAL) =================
    fun setLanguage(context: Context, lang: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString("global_lang", lang)
            .apply()
    }

    // The role is kept by UserStore with the login session.
    fun getUserRole(context: Context): String = UserStore.getRole(context)

    fun getLanguage(context: Context): String {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString("global_lang", "Bahasa Indonesia") ?: "Bahasa Indonesia"
    }
}
