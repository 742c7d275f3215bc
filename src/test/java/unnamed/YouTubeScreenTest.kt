package unnamed

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import youtube.YouTubeApiServer

@RunWith(RobolectricTestRunner::class)
class YouTubeScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun runUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun searchOpenASongSaveItToANewPlaylistAndTurnRadioOff() {
        YouTubeApiServer(listOf(
            YouTubeApiServer.Video("aaaaaaaaaa1", "Night Drive", "Lofi Cats", 185, 1200),
            YouTubeApiServer.Video("bbbbbbbbbb2", "Rain Study", "Lofi Cats", 3725, 98),
        )).use { server ->
            KnownYouTubeApi.apiBaseUrl = server.apiBaseUrl
            val vm = YoutubeRadioViewModel(YouTubeResolver(YtDlpDownloader(context)), PlayerHolder(context), PlaylistStore(context), context)
            val ui = CoroutineScope(Dispatchers.Main)
            ui.launch { vm.uiState.collect {} }
            fun rows() = vm.uiState.value.entries.map { it.key to it.title }
            fun tap(key: String) = vm.handleAction(VoiceEntry(key, "", null, null, EntryKind.Default, null))
            try {
                runUntil { rows().isNotEmpty() }
                assertEquals(listOf("playlists" to "Playlists", "radio" to "Radio: On"), rows())

                vm.search("lofi", true)
                runUntil { rows().size == 2 && rows()[0].first == "yt-aaaaaaaaaa1" }
                // A result that is no longer listed does nothing.
                tap("yt-cccccccccc3")
                assertEquals(MusicScreen.Home, vm.screenState.value)

                tap("yt-bbbbbbbbbb2")
                runUntil { rows().map { it.first } == listOf("now", "next", "save") }
                tap("save")
                tap("new")
                vm.nameInput.value = "Study"
                tap("create")
                runUntil { vm.uiState.value.screen is MusicScreen.Detail }
                assertEquals("Saved \"Study\"", vm.messageState.value)
                val saved = PlaylistStore(context).playlists.value.single()
                assertEquals("Study" to listOf("Rain Study"), saved.name to saved.songs.map { it.title })

                vm.screenState.value = MusicScreen.Home
                vm.search("", false)
                tap("radio")
                runUntil { rows().lastOrNull()?.second == "Radio: Off" }
            } finally {
                ui.cancel()
            }
        }
    }
}
