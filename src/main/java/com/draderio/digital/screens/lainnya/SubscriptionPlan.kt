/*
 * Plain display data for one plan, with prices and the badge kept as strings.
 */
package com.draderio.digital.screens.lainnya

data class SubscriptionPlan(
    val title: String,
    val code: String,
    val priceStr: String,
    val originalPriceStr: String,
    val discountBadge: String,
    val isPopular: Boolean = false
)
