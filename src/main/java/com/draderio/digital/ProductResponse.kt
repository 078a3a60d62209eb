/*
 * Wraps a status and a nullable product list from one reply.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

data class ProductResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<Product>?
)
