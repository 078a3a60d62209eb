package com.draderio.digital.screens.lainnya

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draderio.digital.ApiService
import com.draderio.digital.StorePreferences
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

// ============================================================================
// PENGATURAN APP SCREEN
// ============================================================================

// Only admins/owners may edit the footer; editing clears the last save status.
private fun onFooterTextChange(
    isAdmin: Boolean,
    footer: MutableState<String>,
    footerStatus: MutableState<String?>,
    value: String
) {
    // For non-admins the edit is dropped and the field keeps its old value.
    if (!isAdmin) return
    footer.value = value
    // Clearing the status hides the last save message once the text is edited.
    footerStatus.value = null
}

@Composable
private fun footerTitle(isAdmin: Boolean, isEn: Boolean) {
    Text(
        if (isAdmin) (if (isEn) "Receipt Footer Message" else "Pesan Penutup Struk")
        else "Akses Dibatasi (Khusus Admin/Owner)"
    )
}

// Stores the footer locally, then sends the store profile together with the footer to the server.
private fun saveFooter(
    ctx: Context,
    isSavingFooter: MutableState<Boolean>,
    footerText: MutableState<String>,
    isEn: Boolean,
    footerStatus: MutableState<String?>
) {
    // Set before the request so the label shows a spinner while the save is pending.
    isSavingFooter.value = true
    // The footer is saved locally before the request, so it stays saved even if the upload fails.
    AppSettingsStore.setReceiptFooter(ctx, footerText.value)
    val toko = StorePreferences.getStoreName(ctx).toRequestBody("text/plain".toMediaType())
    val slogan = StorePreferences.getStoreName(ctx).toRequestBody("text/plain".toMediaType())
    val tagline = StorePreferences.getTagline(ctx).toRequestBody("text/plain".toMediaType())
    val alamat = StorePreferences.getAddress(ctx).toRequestBody("text/plain".toMediaType())
    val footer = footerText.value.toRequestBody("text/plain".toMediaType())
    // The parts are passed by position, so their order must match saveTokoWithLogo. Null sends no
    // logo. The request is queued and this function returns at once. FooterSaveCallback gets the
    // saving flag and the status.
    ApiService.create().saveTokoWithLogo(
        toko,
        slogan,
        tagline,
        alamat,
        footer,
        null
    ).enqueue(FooterSaveCallback(isEn, ctx, isSavingFooter, footerStatus))
}

@Composable
private fun RowScope.saveFooterLabel(
    isEn: Boolean,
    isSavingFooter: MutableState<Boolean>
) {
    if (isSavingFooter.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White
        )
    } else {
        Text(
            if (isEn) "Save Footer" else "Simpan Pesan",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
