package unnamed

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import com.garmetix.core.co.work.CoKnockWorker
import java.io.File
import java.nio.file.Files
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Two installs of the Co hub (LinkSessionManager) against the Co API stand-in and loopback iroh. */
@RunWith(RobolectricTestRunner::class)
class CoHubTest {
    private val root: File = Files.createTempDirectory("co-hub").toFile()
        .also { System.setProperty("iroh.standin.dir", File(it, "discovery").path) }
    private val api = CoApiServer().also { System.setProperty("dyla.co.url", it.baseUrl) }
    private val app: Application = ApplicationProvider.getApplicationContext()

    init {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun install(name: String): LinkSessionManager {
        val files = File(root, name)
        val context = object : ContextWrapper(app) {
            override fun getFilesDir() = files
            override fun getApplicationContext(): Context = this
        }
        return LinkSessionManager(context).also { it.rename(name) }
    }

    private val alice = install("Alice")
    private val bob = install("Bob")

    @After
    fun stop() = api.close()

    /** Bob answers Alice's pairing code; Alice's sync finishes it. Returns (Bob at Alice, Alice at Bob). */
    private suspend fun pair(): Pair<ActionCallbacks, ActionCallbacks> {
        val code = alice.pairing.createCode()
        val (box, key) = bob.pairing.deriveCodeKeys(code.code)
        val aliceAtBob = bob.pairing.sendAnswer((bob.pairing.checkOffer(box, key) as OkResult).offer)!!
        return alice.sync().newFriends.single() to aliceAtBob
    }

    private suspend fun until(check: () -> Boolean) {
        while (!check()) delay(50)
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun pairedByCodeAKnockIsAnnouncedByTheWorker() = runBlocking {
        val (bobAtAlice, _) = pair()
        assertEquals("Bob", bobAtAlice.name)
        alice.pairing.sendKnock(bobAtAlice, "k1")
        val factory = object : WorkerFactory() {
            override fun createWorker(context: Context, name: String, params: WorkerParameters): ListenableWorker =
                CoKnockWorker(context, params, bob)
        }
        val worker = TestListenableWorkerBuilder<CoKnockWorker>(app).setWorkerFactory(factory).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertEquals(alice.node.publicKey(), bob.knocks.value.single().friend.id)
        assertTrue(notifications().any { it.extras.getString("android.title") == "Alice wants to listen together" })
    }

    @Test
    fun friendsConnectChatAndAVoiceNoteCrossesTheLink() = runBlocking {
        withTimeout(60_000) {
            val (bobAtAlice, aliceAtBob) = pair()
            alice.startLoop()
            alice.node.state.first { it is HostState.Running }
            bob.connect(aliceAtBob, "")
            alice.session.first { it is IncomingState }
            // Alice takes the call: both ends agree on one leader.
            alice.connect(bobAtAlice, "")
            val atAlice = alice.session.first { it is ConnectedState } as ConnectedState
            val atBob = bob.session.first { it is ConnectedState } as ConnectedState
            assertTrue(atAlice.leading != atBob.leading)

            val hello = bob.sendText(aliceAtBob.id, " hello ", null)!!
            until { alice.store.stateFor(bobAtAlice.id).messages.value.any { it.id == hello.id && it.text == "hello" } }
            // Alice's delivery receipt comes back on the link.
            until { bob.store.isReceiptCovered(aliceAtBob.id, hello.id) }
            // Bob types, Alice reads: she sees him typing, he sees her read receipt.
            bob.setTyping(true)
            alice.session.first { (it as ConnectedState).peerTyping }
            alice.markRead(bobAtAlice.id)
            until { bob.store.stateFor(aliceAtBob.id).receipts.value.read == hello.id }

            val voice = Random.nextBytes(300_000)
            val note = File(root, "note.ogg").apply { writeBytes(voice) }
            assertTrue(bob.sendVoice(aliceAtBob.id, VoiceNote(note, byteArrayOf(1, 2), 1500L), null))
            until { alice.store.stateFor(bobAtAlice.id).messages.value.any { m -> m.media?.let { alice.mediaCache.isAlreadyCached(it) } == true } }
            val media = alice.store.stateFor(bobAtAlice.id).messages.value.last().media!!
            assertArrayEquals(voice, alice.mediaCache.cachedFileFor(media).readBytes())

            bob.leave()
            assertEquals("Bob left", (alice.session.first { it is EndedState } as EndedState).reason)
            alice.node.stopEndpoint()
            bob.node.stopEndpoint()
        }
    }

    @Test
    fun apartAPhotoGoesByTheFileRelayAndTheMessageIsNotified() = runBlocking {
        val (bobAtAlice, aliceAtBob) = pair()
        val photo = Random.nextBytes(600_000)
        val file = File(root, "photo.jpg").apply { writeBytes(photo) }
        val media = bob.mediaCache.importFile(bob.newId(), file, "image", "jpg", 640, 480)!!
        bob.sendMedia(aliceAtBob, media.id, media, "look", null)

        val got = alice.sync().received.entries.single { it.key.id == bobAtAlice.id }.value.single()
        assertEquals("look", got.text)
        // The sync waited for the photo: it is in Alice's cache, byte for byte.
        assertArrayEquals(photo, alice.mediaCache.cachedFileFor(got.media!!).readBytes())
        assertEquals("Bob", notifications().single().extras.getString("android.title"))
        alice.markRead(bobAtAlice.id)
        assertTrue(notifications().isEmpty())

        // A game Bob starts while apart reaches Alice through her mailbox.
        val game = bob.games.inviteFriend(GameDefinition.byId("eights")!!, aliceAtBob.id)
        withTimeout(30_000) {
            while (alice.games.findGame(game.id) == null) { alice.sync(); delay(100) }
        }
        assertEquals(GameStatus.Invited, alice.games.findGame(game.id)!!.status)
    }

    @Test
    fun withNoDirectPathTheFriendsMeetOnTheRelay() = runBlocking {
        withTimeout(60_000) {
            val (bobAtAlice, aliceAtBob) = pair()
            alice.connectViaRelay(bobAtAlice, "k2")
            bob.connectViaRelay(aliceAtBob, "k2")
            val atAlice = alice.session.first { it is ConnectedState } as ConnectedState
            assertEquals(SourceType.Relay, atAlice.path.source)
            bob.session.first { it is ConnectedState }
            val hi = alice.sendText(bobAtAlice.id, "over the relay", null)!!
            until { bob.store.stateFor(aliceAtBob.id).messages.value.any { it.id == hi.id } }
        }
    }
}
