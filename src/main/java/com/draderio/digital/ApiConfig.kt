package com.draderio.digital

/**
 * Konfigurasi IP Server / API
 */
object ApiConfig {
    // System property "draderio.api.url" points the app at another server (for example a local one).
    val BASE_URL: String = System.getProperty("draderio.api.url") ?: "http://203.0.113.10/draderio_api/"
}
