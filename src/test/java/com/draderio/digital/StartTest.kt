/*
 * Logs in an owner while the rule is being built, so the MainActivity that
 * createAndroidComposeRule launches starts with a session. The test then checks that "Lainnya"
 * opens the privacy policy and that "‹" returns.
 */
package com.draderio.digital

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule
    val rule = StandIn.run {
        loginOwner()
        createAndroidComposeRule<MainActivity>()
    }
    private val ui = Ui(rule)

    @Test
    fun lainnyaOpensPrivacyPolicyAndBackReturns() {
        ui.node("KASIR").assertExists()
        ui.click("Lainnya")
        ui.click("Kebijakan Privasi")
        ui.waitGone("LAINNYA")
        ui.click("‹")
        ui.node("LAINNYA").assertExists()
    }
}
