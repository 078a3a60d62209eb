package com.draderio.digital.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.util.UUID

/**
 * The receipt printer over Bluetooth: its serial port (SPP) RFCOMM socket, kept open once
 * connected.
 */
object BluetoothPrinter {
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    private var socket: BluetoothSocket? = null

    /** The connected printer's name, kept while the socket stays open; null when none is. */
    var connectedName: String? = null
        private set

    // Blocks while connecting, so callers run it off the main thread. The printer connected before
    // is closed only once the new one connects; a failed attempt leaves it connected.
    @SuppressLint("MissingPermission")
    fun connect(device: BluetoothDevice): Boolean {
        return try {
            val s = device.createRfcommSocketToServiceRecord(SPP_UUID)
            s.connect()
            runCatching { socket?.close() }
            socket = s
            connectedName = device.name ?: "Unknown Device"
            true
        } catch (e: Exception) {
            false
        }
    }

    // Sends the text to the connected printer, blocking while it writes; false when none is
    // connected or the write fails.
    fun print(text: String): Boolean {
        val s = socket ?: return false
        return try {
            val out = s.outputStream
            out.write((text + "\n\n\n").toByteArray())
            out.flush()
            true
        } catch (e: Exception) {
            false
        }
    }
}
