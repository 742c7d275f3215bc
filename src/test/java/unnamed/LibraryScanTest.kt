package unnamed

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.openDyla
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryScanTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun musicInMediaStoreBecomesTheLibraryAndIsSearchable() = runBlocking {
        Robolectric.setupContentProvider(TestMediaStore::class.java, "media")
        val music = File(context.filesDir, "Music")
        val blue = writeTestWav(File(music, "blue.wav"), 6000)
            .tagWav("INAM" to "Blue Monday", "IART" to "New Order", "IPRD" to "Power", "IGNR" to "Synth", "ITRK" to "3")
        val red = writeTestWav(File(music, "red.wav"), 5500, rate = 22050)
        TestMediaStore.entries.clear()
        TestMediaStore.entries += listOf(
            TestMediaStore.Entry(1, blue, "blue", "<unknown>", "", 6000),
            TestMediaStore.Entry(2, red, "Red Song", "The Band", "Colours", 5500),
            // a voice memo and a ringtone blip: not music the scan takes in
            TestMediaStore.Entry(3, writeTestWav(File(music, "Recordings/memo.wav"), 6000), "memo", "", "", 6000),
            TestMediaStore.Entry(4, writeTestWav(File(music, "blip.wav"), 1000), "blip", "", "", 1000),
        )
        // the app reads each file through its content URI (the platform's file descriptors are out of reach here)
        for (e in TestMediaStore.entries) shadowOf(context.contentResolver)
            .registerInputStreamSupplier(Uri.parse("content://media/external/audio/media/${e.id}")) { e.file.inputStream() }
        val db = openDyla(context)
        val exclusions = RecordingExclusions(context)
        val index = TrackIndex(AudioTrackQuery(context), AudioAnalyzer(context), db.trackDao(), exclusions, Dispatchers.IO)

        val steps = index.scan().toList()
        assertEquals(ScanStarted, steps.first())
        assertEquals(ScanResult(added = 2, updated = 0, removed = 0), steps.last())
        val library = TrackLoader(db.trackDao())
        // tags in the file win over MediaStore's columns; the format comes from the file
        val found = library.search("  blue   mon ").first().single()
        assertEquals(listOf("Blue Monday", "New Order", "Power", "Synth"), listOf(found.title, found.artist, found.album, found.genre))
        assertEquals("6000 ms 44100 Hz 2 ch #3", "${found.durationMs} ms ${found.sampleRateHz} Hz ${found.channelCount} ch #${found.trackNumber}")
        assertEquals(UpdateFiles.computeSha256(blue), found.contentHash)
        // an untagged file keeps MediaStore's title and artist
        assertEquals(listOf("Red Song" to 22050), library.search("band").first().map { it.title to it.sampleRateHz })
        // typed as you go, an open quote is taken as plain text
        assertEquals(listOf("Blue Monday"), library.search("\"blue mon").first().map { it.title })
        assertEquals(listOf("Blue Monday", "Red Song"), library.search("").first().map { it.title })

        // the red file is gone and a folder is excluded: the gone file leaves, the excluded one stays
        red.delete()
        TestMediaStore.entries.removeAll { it.id == 2L }
        exclusions.addExcludedFolder(" Music ")
        assertEquals(ScanResult(added = 0, updated = 0, removed = 1), index.scan(forceUpdate = true).toList().last())
        assertEquals(listOf("Blue Monday"), library.search("").first().map { it.title })
        db.close()
    }
}
