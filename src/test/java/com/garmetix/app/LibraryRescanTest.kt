package com.garmetix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.MainViewModel
import unnamed.TestMediaStore
import unnamed.awaitMain
import unnamed.semanticsNodes
import unnamed.texts
import unnamed.writeTestWav

/** Settings > Rescan library from the app's start: the device's music (MediaStore) becomes the library the home menu's Songs lists. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1100dp") // a tall phone: the home menu shows all its entries
class LibraryRescanTest {
    @Test
    fun rescanTakesInTheDevicesMusicAndARescanWithNothingChangedAddsNothing() {
        val app = ApplicationProvider.getApplicationContext<DylaApplication>()
        Robolectric.setupContentProvider(TestMediaStore::class.java, "media")
        val music = File(app.filesDir, "Music")
        TestMediaStore.entries.clear()
        TestMediaStore.entries += listOf(
            TestMediaStore.Entry(1, writeTestWav(File(music, "a.wav"), 6000), "Alpha Song", "Ann", "", 6000),
            TestMediaStore.Entry(2, writeTestWav(File(music, "b.wav"), 5500), "Beta Song", "Bob", "", 5500),
        )
        for (e in TestMediaStore.entries) shadowOf(app.contentResolver)
            .registerInputStreamSupplier(Uri.parse("content://media/external/audio/media/${e.id}")) { e.file.inputStream() }
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)).setup().get()
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        activity.tap("Settings")
        activity.tap("Rescan library")
        activity.await("Library scanned: 2 added, 0 updated, 0 removed")
        // tapped again with nothing changed on the device: no file is read again, nothing doubles
        activity.tap("Rescan library")
        activity.await("Library scanned: 0 added, 0 updated, 0 removed")
        activity.onBackPressedDispatcher.onBackPressed()
        activity.tap("Songs")
        activity.await("Beta Song")
        assertEquals(listOf("Alpha Song", "Beta Song"), activity.texts().filter { it.endsWith(" Song") })
    }

    private fun MainActivity.await(text: String) = awaitMain(text, { texts() }) { text in texts() }

    /** Taps the text, or the row around it. */
    private fun MainActivity.tap(text: String) {
        await(text)
        generateSequence(semanticsNodes(window.decorView).last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }) { it.parent }
            .firstNotNullOf { it.config.getOrNull(SemanticsActions.OnClick) }.action!!.invoke()
    }
}
