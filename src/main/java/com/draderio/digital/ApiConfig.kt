package com.draderio.digital

/**
 * Konfigurasi IP Server / API
 */
object ApiConfig {
    const val BASE_URL = "http://203.0.113.10/draderio_api/"
}
