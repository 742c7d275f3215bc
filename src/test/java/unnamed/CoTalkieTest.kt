package unnamed

import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Push-to-talk between two installs: the friend sees the talk start and end, and gets the voice packets. */
@RunWith(RobolectricTestRunner::class)
class CoTalkieTest {
    private val root: File = Files.createTempDirectory("co-talk").toFile()
        .also { System.setProperty("iroh.standin.dir", File(it, "discovery").path) }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private inner class Install(val name: String, seed: Int) {
        val friends = AudioHolder(File(root, "$name/friends.json"))
        var link: MessageLink? = null
        val shown = ArrayList<FriendVoiceState?>()
        val talkie = TalkieSession(scope, { synchronized(shown) { shown += it } }, SimpleCallback(12), { link },
            ContextCallback(ApplicationProvider.getApplicationContext(), 1))
        val node = IrohNode({ ByteArray(32) { (it * seed).toByte() } }, friends, { name }, { emptyList() }, { l, b -> talkie.onVoice(l, b) })
        fun asFriend() = ActionCallbacks(node.publicKey(), name, "secret", 1L)
    }

    @After
    fun stop() = scope.cancel()

    @Test
    fun aPressReachesTheFriendAsTalkAndVoiceAndTheReleaseEndsIt() = runBlocking {
        withTimeout(30_000) {
            val alice = Install("Alice", 7)
            val bob = Install("Bob", 11)
            // Pressed with nobody on the line: refused with a notice.
            assertFalse(alice.talkie.press())
            assertEquals(NoTalkSession, alice.talkie.talk.value.notice)

            alice.friends.saveContact(bob.asFriend())
            bob.friends.saveContact(alice.asFriend())
            bob.node.startEndpoint()
            alice.node.startEndpoint()
            val incoming = async(start = CoroutineStart.UNDISPATCHED) { bob.node.events.first() as CoLink }
            val conn = EndpointConnectLambda(alice.node.endpoint!!, bob.asFriend()).invoke(this) as computer.iroh.Connection
            alice.link = CoLink(alice.node, conn, bob.asFriend(), initiator = true).also { it.connect() }
            val atBob = incoming.await()
            bob.link = atBob
            scope.launch { atBob.messages.collect { if (it is TalkStateEvent) bob.talkie.onTalk(alice.asFriend(), it) } }

            assertTrue(alice.talkie.press())
            // Alice tells Bob before her own state turns On: wait for both.
            while (!bob.talkie.talk.value.friendTalking || alice.talkie.talk.value.talking != RecordMode.On) delay(20)
            assertEquals(FriendTalking("Alice"), bob.talkie.talk.value.notice)
            assertEquals(RecordMode.On, alice.talkie.talk.value.talking)
            // The packets come as datagrams and go to Bob's voice output.
            while (bob.talkie.player().voice.stats().pushedPackets < 5) delay(20)

            alice.talkie.release()
            while (bob.talkie.talk.value.friendTalking) delay(20)
            assertEquals(RecordMode.Off, alice.talkie.talk.value.talking)
            // Alice's own state reached her listener while she talked.
            assertTrue(synchronized(alice.shown) { alice.shown.any { it?.talking == RecordMode.On } })
            // A packet on a link that is not the live one is not played.
            val before = bob.talkie.player().voice.stats().pushedPackets
            bob.talkie.onVoice(alice.link!!, byteArrayOf(3, 0, 1, 0, 0, 0, 9, 1, 2, 3))
            assertEquals(before, bob.talkie.player().voice.stats().pushedPackets)
            alice.link!!.close("bye")
        }
    }
}
