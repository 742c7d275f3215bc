package unnamed

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IrohNodeTest {
    private val root: File = Files.createTempDirectory("co").toFile()

    init {
        System.setProperty("iroh.standin.dir", File(root, "discovery").path)
    }

    private class User(root: File, val name: String, seed: Int) {
        val friends = AudioHolder(File(root, "$name/friends.json"))
        val node = IrohNode({ ByteArray(32) { (it * seed).toByte() } }, friends, { name }, { emptyList() }, { _, _ -> })
        fun asFriend(shownAs: String = name) = ActionCallbacks(node.publicKey(), shownAs, "secret", 1L)
    }

    @Test
    fun aFriendDialsInTheNodeAcceptsAndBothSidesSayHello() = runBlocking {
        withTimeout(30_000) {
            val alice = User(root, "Alice", 3)
            val bob = User(root, "Bob", 5)
            alice.friends.saveContact(bob.asFriend())
            bob.friends.saveContact(alice.asFriend(shownAs = "Al"))
            assertEquals(bob.node.publicKey(), bob.node.startEndpoint())
            assertTrue(bob.node.state.value is HostState.Running)
            alice.node.startEndpoint()

            val incoming = async(start = CoroutineStart.UNDISPATCHED) { bob.node.events.first() as CoLink }
            val conn = EndpointConnectLambda(alice.node.endpoint!!, bob.asFriend()).invoke(this) as computer.iroh.Connection
            val toBob = CoLink(alice.node, conn, bob.asFriend(), initiator = true)
            toBob.connect()
            val atBob = incoming.await()

            assertEquals("Bob", toBob.hello?.name)
            assertEquals("Alice", atBob.hello?.name)
            // Bob's entry takes the name Alice sent, and the time she connected.
            bob.friends.flow.first { it.single().name == "Alice" && it.single().lastConnectedAt != 0L }
            val got = async { atBob.messages.take(2).toList() }
            toBob.sendFrame(Decline)
            toBob.sendFrame(PeerLeftEvent("done"))
            // A decline arrives as the one Decline object the handshake checks for.
            assertEquals(listOf(Decline, PeerLeftEvent("done")), got.await())
            assertTrue(got.await()[0] === Decline)
            // The goodbye ends Bob's side of the link.
            assertEquals("left", atBob.closeReasonFlow.first { it != null })

            toBob.close("bye")
            // A closed link refuses datagrams.
            assertEquals(false, toBob.trySendDatagram(byteArrayOf(1)))
            bob.node.stopEndpoint()
            alice.node.stopEndpoint()
            assertEquals(HostState.STOPPED, bob.node.state.value)
        }
    }

    @Test
    fun aFileCrossesTheLinkOnItsOwnStreamAndAWrongSizeIsRefused() = runBlocking {
        withTimeout(30_000) {
            val alice = User(root, "Alice", 13)
            val bob = User(root, "Bob", 17)
            alice.friends.saveContact(bob.asFriend())
            bob.friends.saveContact(alice.asFriend())
            bob.node.startEndpoint()
            alice.node.startEndpoint()
            val incoming = async(start = CoroutineStart.UNDISPATCHED) { bob.node.events.first() as CoLink }
            val conn = EndpointConnectLambda(alice.node.endpoint!!, bob.asFriend()).invoke(this) as computer.iroh.Connection
            val toBob = CoLink(alice.node, conn, bob.asFriend(), initiator = true).also { it.connect() }
            val atBob = incoming.await()

            val song = File(root, "song.ogg").apply { writeBytes(ByteArray(300_000) { (it % 251).toByte() }) }
            val got = File(root, "got/song.ogg")
            val progress = mutableListOf<Long>()
            val upload = async { toBob.sendFile("h1", song.length(), song) { progress += it } }
            atBob.receiveFile("h1", got, {}, song.length())
            assertTrue(upload.await())
            assertTrue(song.readBytes().contentEquals(got.readBytes()))
            assertEquals(song.length(), progress.last())

            // The announced size must match the one asked for; nothing is written otherwise.
            val wrong = async { runCatching { toBob.sendFile("h2", song.length(), song) {} } }
            // The receiver stops the stream, so the sender may see its upload fail.
            atBob.receiveFile("h2", File(root, "got/wrong.ogg"), {}, song.length() + 1)
            assertEquals(false, File(root, "got/wrong.ogg").exists())
            wrong.cancel()
            toBob.close("done")
            bob.node.stopEndpoint()
            alice.node.stopEndpoint()
        }
    }

    @Test
    fun someoneWhoIsNotAFriendIsTurnedAway() = runBlocking {
        withTimeout(30_000) {
            val bob = User(root, "Bob", 7)
            val carol = User(root, "Carol", 11)
            carol.friends.saveContact(bob.asFriend())
            bob.node.startEndpoint()
            carol.node.startEndpoint()
            val conn = EndpointConnectLambda(carol.node.endpoint!!, bob.asFriend()).invoke(this) as computer.iroh.Connection
            assertTrue(conn.closed().contains("403 not a friend"))
            assertEquals(null, bob.friends.findContact(carol.node.publicKey()))
            bob.node.stopEndpoint()
            carol.node.stopEndpoint()
        }
    }
}
