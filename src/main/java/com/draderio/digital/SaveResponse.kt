/*
 * Holds a save reply: a required status and an optional message.
 */
package com.draderio.digital

data class SaveResponse(
    val status: String,
    val message: String?
)
