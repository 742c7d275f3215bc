package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import youtube.YouTubeApiServer

/** The Co screen's view model over the hub: home rows, a code, a rename, a search and a friend's song. */
@RunWith(RobolectricTestRunner::class)
class CoHomeTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val root: File = Files.createTempDirectory("co-home").toFile()
        .also { System.setProperty("iroh.standin.dir", File(it, "discovery").path) }
    private val api = CoApiServer().also { System.setProperty("dyla.co.url", it.baseUrl) }
    private val hub = LinkSessionManager(context)
    private val vm = ChatViewModel(hub, YouTubeResolver(YtDlpDownloader(context)), context)
    private val ui = CoroutineScope(Dispatchers.Main).also { it.launch { vm.uiStateFlow.collect {} } }

    @After
    fun stop() {
        ui.cancel()
        api.close()
    }

    private fun rows() = vm.uiStateFlow.value.rows.map { (it as HomeRow).stableId }
    private fun tap(id: String) = vm.dispatch(vm.uiStateFlow.value.rows.map { it as HomeRow }.first { it.stableId == id })

    @Test
    fun homeListsTheSettingsRowsUnderMyName() {
        runMainUntil { rows().isNotEmpty() }
        assertEquals(listOf("invite", "invite-qr", "show-code", "enter-code", "rename", "log", "share", "via-youtube"), rows())
        assertEquals(hub.currentName(), vm.uiStateFlow.value.name)
        tap("share")
        runMainUntil { (vm.uiStateFlow.value.rows.last { (it as HomeRow).stableId == "share" } as HomeRow).value == "Off" }
        assertEquals("off", File(context.filesDir, "co/share-library").readText())
    }

    @Test
    fun aCodeFromAFriendPairsAfterAWrongOne() {
        val ids = CoIdentityStore(File(root, "Alice"), StoreConfig().apply { keyAlias = "dyla_co_identity" })
        ids.createIdentity(); ids.saveIdentity(ids.identity()!!.copy(name = "Alice"))
        val alice = PairingManager(MailboxClient(OkHttpClient()), AudioHolder(File(root, "Alice/friends.json")),
            { PairIdentity(ids.endpointId(), ids.displayName()) }, File(root, "Alice/pending.json"))
        val code = runBlocking { alice.createCode() }
        runMainUntil { rows().isNotEmpty() }
        tap("enter-code")
        assertEquals(EnterCodeStep.INSTANCE, vm.uiState.value)
        vm.submitCode(((code.code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        runMainUntil { vm.statusMessage.value != null }
        assertEquals("That code has expired or was used. Ask for a new one.", vm.statusMessage.value)
        vm.submitCode(code.code.chunked(3).joinToString(" "))
        runMainUntil { vm.uiState.value is FriendSheet }
        val sheet = vm.uiState.value as FriendSheet
        assertEquals("Alice" to true, sheet.offer.installationId to sheet.byCode)
        vm.launchAction { vm.acceptInvite(sheet.offer) }
        runMainUntil { vm.uiState.value == HomeDestination.HOME && !vm.loading.value }
        assertEquals("You and Alice are paired. Tap Alice to listen together.", vm.statusMessage.value)
        runMainUntil { "friend-${ids.endpointId()}" in rows() }
        assertEquals(hub.identityStore.endpointId(), runBlocking { alice.pollAnswers() }.single().id)
    }

    @Test
    fun renameTrimsAndABlankNameKeepsTheOldOne() {
        runMainUntil { rows().isNotEmpty() }
        tap("rename")
        assertEquals(RenameDestination, vm.uiState.value)
        vm.rename("  Ann  ")
        runMainUntil { vm.uiStateFlow.value.name == "Ann" }
        assertEquals(HomeDestination.HOME, vm.uiState.value)
        assertEquals("Ann", hub.identityStore.displayName())
        vm.rename("   ")
        assertEquals("Ann", hub.displayName.value)
    }
    private val alice = ActionCallbacks("alice-endpoint", "Alice", "c2VjcmV0", 1L)

    /** The session as the hub shows it once Alice's link is up. */
    private fun connect() {
        hub.sessionState.value = ConnectedState(alice, true, PathInfo(SourceType.Direct, 5L), null, 0L, null, null, null, null, false, 0, emptySet())
    }

    @Test
    fun aYouTubeSearchListsResultsAndOpensOne() {
        YouTubeApiServer(listOf(
            YouTubeApiServer.Video("aaaaaaaaaa1", "Night Drive", "Lofi Cats", 185, 1200),
            YouTubeApiServer.Video("bbbbbbbbbb2", "Rain Study", "Lofi Cats", 3725, 98),
        )).use { server ->
            KnownYouTubeApi.apiBaseUrl = server.apiBaseUrl
            connect()
            runMainUntil { "youtube" in rows() }
            tap("youtube")
            assertEquals(HostSentinel, vm.uiState.value)
            vm.runSearch("lofi", true)
            runMainUntil { rows() == listOf("yt-aaaaaaaaaa1", "yt-bbbbbbbbbb2") }
            assertEquals("Lofi Cats · 1:02:05", (vm.uiStateFlow.value.rows[1] as HomeRow).sub)
            tap("yt-bbbbbbbbbb2")
            runMainUntil { rows() == listOf("now", "next") }
            assertEquals(Song(3725000L, "yt:bbbbbbbbbb2", "Rain Study", "Lofi Cats", "YouTube"), (vm.uiState.value as PlaySong).song)
            // A blank query clears the results.
            vm.runSearch(" ", false)
            assertEquals(SearchState(), vm.searchState.value)
        }
    }

    @Test
    fun aFriendsSongPlaysForBothAndTheListClosesWhenTheLinkEnds() {
        val songs = listOf(Song(200000L, "h1", "Blue Hour", "Mira Lane", "Tides"), Song(180000L, "h2", "Low Tide", "Mira Lane", "Tides"))
        hub.pendingRequest.value = songs
        hub.onlinePeers.value = listOf(songs[1])
        connect()
        runMainUntil { "their-songs" in rows() }
        tap("their-songs")
        assertEquals(SongsSection(true, "Alice"), vm.uiState.value)
        runMainUntil { rows() == listOf("song-h1", "song-h2") }
        // The song I have too is ticked; typing narrows the list.
        assertEquals("✓", (vm.uiStateFlow.value.rows[1] as HomeRow).value)
        vm.filterSongs("blue")
        runMainUntil { rows() == listOf("song-h1") }
        val requests = ArrayList<PlayRequest>()
        ui.launch { hub.playRequests.collect { requests += it } }
        tap("song-h1")
        runMainUntil { rows() == listOf("now", "next") }
        tap("now")
        runMainUntil { requests.isNotEmpty() }
        assertEquals(listOf(PlayRequest(songs[0], true)), requests)
        assertEquals("Playing \"Blue Hour\" for you both", vm.statusMessage.value)
        assertEquals(SongsSection(true, "Alice"), vm.uiState.value)
        hub.sessionState.value = SessionIdle
        runMainUntil { vm.uiState.value == HomeDestination.HOME }
    }
}
