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

    // Blocks while connecting, so callers run it off the main thread.
    @SuppressLint("MissingPermission")
    fun connect(device: BluetoothDevice): Boolean {
        runCatching { socket?.close() }
        socket = null
        return try {
            val s = device.createRfcommSocketToServiceRecord(SPP_UUID)
            s.connect()
            socket = s
            true
        } catch (e: Exception) {
            false
        }
    }
}
