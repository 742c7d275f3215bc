package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import youtube.YouTubeApiServer

@RunWith(RobolectricTestRunner::class)
class YouTubeScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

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
                runMainUntil { rows().isNotEmpty() }
                assertEquals(listOf("playlists" to "Playlists", "radio" to "Radio: On"), rows())

                vm.search("lofi", true)
                runMainUntil { rows().size == 2 && rows()[0].first == "yt-aaaaaaaaaa1" }
                // A result that is no longer listed does nothing.
                tap("yt-cccccccccc3")
                assertEquals(MusicScreen.Home, vm.screenState.value)

                tap("yt-bbbbbbbbbb2")
                runMainUntil { rows().map { it.first } == listOf("now", "next", "save") }
                tap("save")
                tap("new")
                vm.nameInput.value = "Study"
                tap("create")
                runMainUntil { vm.uiState.value.screen is MusicScreen.Detail }
                assertEquals("Saved \"Study\"", vm.messageState.value)
                val saved = PlaylistStore(context).playlists.value.single()
                assertEquals("Study" to listOf("Rain Study"), saved.name to saved.songs.map { it.title })

                vm.screenState.value = MusicScreen.Home
                vm.search("", false)
                tap("radio")
                runMainUntil { rows().lastOrNull()?.second == "Radio: Off" }
            } finally {
                ui.cancel()
            }
        }
    }
}
