package unnamed

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.app.DylaApplication
import com.garmetix.app.MainActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A link shared into the app from its start: imported through the installed example plugin, or refused. */
@RunWith(RobolectricTestRunner::class)
class LinkShareStartTest {
    @get:Rule val folder = TemporaryFolder()
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    private lateinit var server: LocalCatalogServer

    @Before
    fun setUp() {
        server = startLinkImports(app, folder.root)
    }

    @After
    fun tearDown() = server.stop()

    private fun share(text: String): MainViewModel {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).setClassName(app, MainActivity::class.java.name)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().viewModelDelegate.value as MainViewModel
    }

    @Test
    fun aSharedPlaylistLinkArrivesInTheLibraryAndALinkNoPluginHandlesIsRefused() {
        File(folder.root, "playlist/mix/index").apply { parentFile!!.mkdirs() }.writeText("Mix\n7\tSong\tBand\t1000\n")
        File(folder.root, "playlist/mix/7").writeText("audio7")
        share("Hear this: ${server.baseUrl}/playlist/mix")
        val work = WorkManager.getInstance(app)
        awaitMain("the import work") { work.getWorkInfosForUniqueWork("dyla-link-import").get().isNotEmpty() }
        val id = work.getWorkInfosForUniqueWork("dyla-link-import").get().single().id
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
        awaitMain("the import's end") { work.getWorkInfoById(id).get()!!.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(id).get()!!.state)
        assertEquals("Song - Band.mp3", TestMediaStore.entries.single().file.name)

        val model = share("https://music.example/track/1")
        awaitMain("the refusal") { model.message.value != null }
        assertEquals("No installed package can import this link. Find one in Packages.", model.message.value)
    }
}
