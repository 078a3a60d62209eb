/*
 * Immutable pairing of a text label with a Long chart value.
 */
package com.draderio.digital.screens.grafik

internal data class ChartPoint(val label: String, val value: Long)
