/*
 * Store profile fields; the logo, background and receipt footer may be null.
 */
package com.draderio.digital

data class StoreData(
    val nama_toko: String,
    val tagline: String,
    val alamat: String,
    val logo_url: String?,
    val background_url: String?,
    val receipt_footer: String? = null
)
