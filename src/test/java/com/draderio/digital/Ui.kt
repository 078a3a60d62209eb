package com.draderio.digital

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.robolectric.shadows.ShadowLooper

/**
 * The tests' hands on the app: find a text (scrolling a list to it when it lies outside the screen),
 * tap it, type into the field with that label, and wait for a server answer to show.
 */
class Ui(val rule: ComposeTestRule) {
    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        // A text still on its way from the server gets a moment; one outside the screen is scrolled to.
        runCatching {
            rule.waitUntil(5_000) {
                settle()
                exists(text, substring) || rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.any { i ->
                    runCatching { rule.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(hasText(text, substring)) }.isSuccess
                }
            }
        }
        return rule.onNodeWithText(text, substring)
    }

    fun click(text: String, substring: Boolean = false) {
        node(text, substring).also { runCatching { it.performScrollTo() } }.performClick()
    }

    fun type(label: String, text: String) {
        node(label).performTextInput(text)
    }

    /** Replaces a field's text without a keyboard session (fields inside dialogs). */
    fun set(label: String, text: String) {
        node(label).performTextReplacement(text)
    }

    fun exists(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    // Server answers come on OkHttp's threads and are posted to the main looper: both get time here.
    fun waitFor(text: String, substring: Boolean = false) = try {
        rule.waitUntil(10_000) { settle(); exists(text, substring) }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown; the screen shows: " + texts(), e)
    }

    /** Every text on the screen, for failure messages. */
    fun texts(): List<String> = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        fun walk(n: SemanticsNode): List<String> =
            (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) + n.children.flatMap { walk(it) }
        walk(root)
    }

    fun waitGone(text: String) = rule.waitUntil(10_000) { settle(); !exists(text) }

    private fun settle() {
        Thread.sleep(20)
        ShadowLooper.idleMainLooper()
    }
}
