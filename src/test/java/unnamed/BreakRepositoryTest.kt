package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BreakRepositoryTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun breaksComeFromTheRadioBreakPluginUntilHeard() = runBlocking {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        File(folder.root, "breaks").writeText("b1\tAnna\tHello [there]\nb2\tBen\tThe news\n")
        val server = LocalCatalogServer(folder.root).start()
        try {
            context.getSharedPreferences("plugin-settings-${ExamplePluginFiles.ID}", Context.MODE_PRIVATE).edit()
                .putString("server", server.baseUrl).commit()
            ExamplePluginFiles.placeInstalled(context)
            val breaks = BreakRepository(PluginManager(context, emptySet()))

            val first = breaks.loadBreak()!!
            assertEquals("${ExamplePluginFiles.ID}:b1", first.key)
            assertEquals(listOf(BreakCard.Segment("Anna", "Hello [there]", 0)), first.segments)
            assertEquals(3, first.maxSegments)
            assertEquals("Example", first.attribution)

            // Finishing another break changes nothing; finishing this one moves on to the next.
            breaks.finishBreak("other:b1", true)
            assertEquals(first.key, breaks.loadBreak()!!.key)
            breaks.finishBreak(first.key, true)
            assertEquals("The news", breaks.loadBreak()!!.text)
        } finally {
            server.stop()
        }
    }
}
