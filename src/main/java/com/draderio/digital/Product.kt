/*
 * Gson maps each SerializedName key onto one catalogue item's property.
 */
package com.draderio.digital

import com.google.gson.annotations.SerializedName

/**
 * Prices are Long and stock is Int; only image is nullable, with a null default.
 */
data class Product(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("category") val category: String,
    @SerializedName("unit") val unit: String,
    @SerializedName("sku") val sku: String,
    @SerializedName("barcode") val barcode: String,
    @SerializedName("costPrice") val costPrice: Long,
    @SerializedName("sellPrice") val sellPrice: Long,
    @SerializedName("stock") val stock: Int,
    @SerializedName("image") val image: String? = null
)
