package com.draderio.digital.screens.lainnya

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun SoundTestSection(
    isEn: Boolean,
    textMuted: Color,
    soundOptions: List<String>,
    context: Context,
    selectedSound: MutableState<String>,
    showSoundDialog: MutableState<Boolean>,
    accentBlue: Color,
    textPrimary: Color
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        Text(
            text = if (isEn) "Click to test distinct tones:" else "Klik untuk tes bunyi suara berbeda:",
            color = textMuted,
            fontSize = 12.sp
        )
        Spacer(Modifier.height(4.dp))
        soundOptions.forEachIndexed { idx, snd ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The selection is stored and persisted before playback, outside the try,
                        // so a tone failure still keeps the choice.
                        selectedSound.value = snd
                        AppSettingsStore.setSelectedSound(context, snd)
                        try {
                            // Volume 100 is the top of ToneGenerator's 0–100 range.
                            val tg = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
                            // The tone pattern is picked by list position, not by name, so
                            // reordering soundOptions changes which pattern each name plays.
                            // Positions 4 and up all share the else pattern.
                            when (idx) {
                                0 -> {
                                    tg.startTone(ToneGenerator.TONE_PROP_BEEP, 100)
                                }

                                1 -> {
                                    tg.startTone(ToneGenerator.TONE_DTMF_3, 120)
                                    // startTone returns at once, so the sleep spaces out the
                                    // second tone. It wakes at 90 ms, before the 120 ms tone ends,
                                    // so the next tone cuts off its tail.
                                    Thread.sleep(90)
                                    tg.startTone(ToneGenerator.TONE_DTMF_5, 180)
                                }

                                2 -> {
                                    tg.startTone(ToneGenerator.TONE_DTMF_1, 60)
                                    Thread.sleep(50)
                                    tg.startTone(ToneGenerator.TONE_DTMF_2, 60)
                                    Thread.sleep(50)
                                    tg.startTone(ToneGenerator.TONE_DTMF_3, 60)
                                    Thread.sleep(50)
                                    tg.startTone(ToneGenerator.TONE_DTMF_4, 90)
                                }

                                3 -> {
                                    tg.startTone(ToneGenerator.TONE_SUP_RINGTONE, 450)
                                }

                                else -> {
                                    tg.startTone(ToneGenerator.TONE_PROP_ACK, 120)
                                    Thread.sleep(120)
                                    tg.startTone(ToneGenerator.TONE_PROP_PROMPT, 150)
                                }
                            }
                        } catch (e: Exception) {
                            // Tone playback is best effort; failures are ignored.
                        }
                        Toast.makeText(context, "Tes: $snd", Toast.LENGTH_SHORT).show()
                        // Each tap closes the dialog, even when no tone played.
                        showSoundDialog.value = false
                    },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    snd,
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = if (selectedSound.value == snd) accentBlue else textPrimary,
                    fontSize = 14.sp,
                    fontWeight = if (selectedSound.value == snd) FontWeight.Bold else FontWeight.Normal
                )
                // The match is exact string equality, so a stored sound that equals no option
                // leaves every row unmarked.
                if (selectedSound.value == snd) {
                    Text("✓ Active", color = accentBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun CloseSoundDialogButton(
    showSoundDialog: MutableState<Boolean>,
    tClose: String,
    textPrimary: Color
) {
    TextButton(onClick = { showSoundDialog.value = false }) {
        Text(tClose, color = textPrimary, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun PengaturanAppScreen(onBack: () -> Unit, onThemeChanged: () -> Unit = {}) {
    val ctx = LocalContext.current

    // The stored value is read only on first composition. Later store changes show only after the
    // screen leaves composition.
    var widget1 by remember { mutableStateOf(AppSettingsStore.getWidget1(ctx)) }
    var widget2 by remember { mutableStateOf(AppSettingsStore.getWidget2(ctx)) }
    var widget3 by remember { mutableStateOf(AppSettingsStore.getWidget3(ctx)) }
    var widget4 by remember { mutableStateOf(AppSettingsStore.getWidget4(ctx)) }
    // This is held as a MutableState rather than a delegate because SoundTestSection writes its
    // value directly.
    val selectedSound = remember { mutableStateOf(AppSettingsStore.getSelectedSound(ctx)) }

    var showNotifDialog by remember { mutableStateOf(false) }
    var showPrintMethodDialog by remember { mutableStateOf(false) }
    var printMethod by remember { mutableStateOf(AppSettingsStore.getPrintMethod(ctx)) }
    val showSoundDialog = remember { mutableStateOf(false) }
    // Position in this list drives the tone pattern in SoundTestSection, so keep the order in step
    // with its when branches.
    val soundOptions = listOf("Default", "Beep Ganda", "Alert", "Ding", "Chime")
}
