package com.garmetix.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the app the way the launcher does: the manifest's Application, then MainActivity with the
 * launcher intent, or with -Dintent=<intent URI> (Intent.toUri form). Prints the texts on screen and
 * writes the screen to -Dpng (default target/start-screen.png).
 *
 *     mvn -B -o test -Dtest=StartRunner
 *     mvn -B -o test -Dtest=StartRunner '-Dintent=intent:#Intent;action=android.intent.action.SEND;type=text/plain;S.android.intent.extra.TEXT=hello;end'
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {
    @Test
    fun start() {
        val intent = System.getProperty("intent")?.takeIf { it.isNotBlank() }?.let { Intent.parseUri(it, Intent.URI_INTENT_SCHEME) }
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName("com.garmetix.app.MainActivity") as Class<Activity>
        intent.setClassName("com.garmetix.app", main.name)
        val activity = Robolectric.buildActivity(main, intent).setup().get()
        val root = activity.window.decorView
        // The first page shows once the profile is read (on the app's own threads).
        val deadline = System.currentTimeMillis() + 15_000
        do {
            // Frames come from the main looper's clock: advance it by about a frame.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        } while (texts(root).isEmpty() && System.currentTimeMillis() < deadline)
        // About a second of frames, so the page's entrance animation has finished.
        repeat(60) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }
        val shown = texts(root)
        println("Screen texts:")
        shown.forEach { println("  $it") }
        check(shown.isNotEmpty()) { "the screen shows no text" }
        val png = File(System.getProperty("png") ?: "target/start-screen.png")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.absoluteFile.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        check(png.length() > 0) { "no image written" }
        println("Screen image: ${png.absolutePath}")
    }

    /** The texts of the view tree in drawing order, including those of Compose content. */
    private fun texts(view: View): List<String> = when {
        view is ViewRootForTest -> semanticsTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semanticsTexts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap { semanticsTexts(it) }
}
