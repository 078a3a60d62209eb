/*
 * Builds the compose rule inside StandIn.run so the server address is printed before MainActivity
 * starts. The single test then waits for idle, collects every text on the first screen and renders
 * the window into a PNG.
 */
package com.draderio.digital

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the stand-in server on a free local port, then MainActivity under
 * Robolectric pointed at it. Prints the texts of the first screen and saves a PNG of it (path in
 * the system property draderio.screenshot).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class LaunchApp {
    @get:Rule
    val rule = StandIn.run {
        println("=== Stand-in server: $baseUrl ===")
        createAndroidComposeRule<MainActivity>()
    }

    @Test
    fun start() {
        rule.waitForIdle()
        val texts = mutableListOf<String>()
        // Walks the unmerged semantics tree depth first, collecting plain and editable texts, so
        // texts held inside merged nodes are listed too.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
            node.children.forEach { walk(it) }
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("=== Texts on the first screen ===")
        texts.forEach { println(it) }

        // The decor view is drawn into a bitmap of its own size; GraphicsMode NATIVE on the class
        // makes Robolectric render real pixels.
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Without the draderio.screenshot property, the PNG goes to first-screen.png in the
        // working directory; any missing parent folders are created first.
        val out = File(System.getProperty("draderio.screenshot") ?: "first-screen.png").absoluteFile
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== Screenshot saved: $out ===")
    }
}
