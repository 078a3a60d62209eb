package com.draderio.digital

// Model untuk menerima data toko dari Server
data class StoreResponse(
    val status: String,
    val data: StoreData
)
