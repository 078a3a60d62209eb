package com.draderio.digital.screens.lainnya

import androidx.compose.runtime.MutableState

// This file holds one part of the PengaturanAppScreen top-level functions. It contains small
// helpers that read and write the screen's Compose state values for theme, language, sound,
// receipt footer and the visibility of the related dialogs.
private fun selectedThemeOf(selectedTheme: MutableState<String>): String = selectedTheme.value
/**
 * Each setter writes MutableState.value, so composables that read that state during composition
 * are scheduled to recompose with the new value.
 */
private fun setSelectedTheme(selectedTheme: MutableState<String>, s: String) { selectedTheme.value = s }
private fun selectedLangOf(selectedLang: MutableState<String>): String = selectedLang.value
private fun setSelectedLang(selectedLang: MutableState<String>, s: String) { selectedLang.value = s }
private fun setSoundNotification(soundNotification: MutableState<Boolean>, z: Boolean) { soundNotification.value = z }
private fun soundNotificationOf(soundNotification: MutableState<Boolean>): Boolean = soundNotification.value
private fun selectedSoundOf(selectedSound: MutableState<String>): String = selectedSound.value
private fun setSelectedSound(selectedSound: MutableState<String>, s: String) { selectedSound.value = s }
private fun receiptFooterTextOf(receiptFooterText: MutableState<String>): String = receiptFooterText.value
/**
 * Internal rather than private, so other files in this module can change the footer text. The
 * theme, language and sound setters can only be called from this file.
 */
internal fun setReceiptFooterText(receiptFooterText: MutableState<String>, s: String) { receiptFooterText.value = s }
private fun isSavingFooterOf(isSavingFooter: MutableState<Boolean>): Boolean = isSavingFooter.value
internal fun setIsSavingFooter(isSavingFooter: MutableState<Boolean>, z: Boolean) { isSavingFooter.value = z }
private fun footerSaveStatusMessageOf(footerSaveStatusMessage: MutableState<String>): String = footerSaveStatusMessage.value
internal fun setFooterSaveStatusMessage(footerSaveStatusMessage: MutableState<String>, s: String) { footerSaveStatusMessage.value = s }
private fun showThemeDialogOf(showThemeDialog: MutableState<Boolean>): Boolean = showThemeDialog.value
/**
 * Has no body, so passing it as a callback changes no state.
 */
internal fun emptyCallback() {}
private fun setShowThemeDialog(showThemeDialog: MutableState<Boolean>, z: Boolean) { showThemeDialog.value = z }
private fun showLangDialogOf(showLangDialog: MutableState<Boolean>): Boolean = showLangDialog.value
private fun setShowLangDialog(showLangDialog: MutableState<Boolean>, z: Boolean) { showLangDialog.value = z }
private fun showSoundDialogOf(showSoundDialog: MutableState<Boolean>): Boolean = showSoundDialog.value
private fun setShowSoundDialog(showSoundDialog: MutableState<Boolean>, z: Boolean) { showSoundDialog.value = z }
