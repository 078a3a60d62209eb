package com.draderio.digital

// Model untuk menerima Laporan dari Server
data class StoreResponse(
    val status: String,
    val data: StoreData
)
