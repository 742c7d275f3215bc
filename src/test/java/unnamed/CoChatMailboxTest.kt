package unnamed

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A message left while apart goes through the mailbox, arrives once, and comes back as delivered. */
@RunWith(RobolectricTestRunner::class)
class CoChatMailboxTest {
    private val root: File = Files.createTempDirectory("co-chat").toFile()
    private val api = CoApiServer().also { System.setProperty("dyla.co.url", it.baseUrl) }
    private val secret = Crypto.encodeBase64(Crypto.randomBytes(32))

    private inner class Install(val id: String, name: String) {
        val asFriend = ActionCallbacks(id, name, secret, 1L)
        val client = MailboxClient(OkHttpClient())
        val store = MessageStore(File(root, "$id/chat"))
        val sender = ChatSender(client, store, { id }, { _, _ -> }, { _, m -> m })
        suspend fun fetch(from: ActionCallbacks) =
            sender.fetchMessages(listOf(from), client.postMailboxes(listOfNotNull(ChatSender.seal(from, id))))
    }

    @After
    fun stop() = api.close()

    @Test
    fun aMessageLeftWhileApartArrivesOnceAndIsMarkedDelivered() = runBlocking {
        val alice = Install("alice", "Alice")
        val bob = Install("bob", "Bob")
        val hi = ChatMessage("m1", "bob", true, System.currentTimeMillis(), "hi Bob")
        alice.store.add(hi)
        assertTrue(alice.sender.trySend(bob.asFriend, hi))
        assertTrue(alice.store.pendingFor("bob").isEmpty())

        val got = bob.fetch(alice.asFriend).messages.getValue(alice.asFriend).single()
        assertEquals("hi Bob", got.text)
        assertEquals(false, got.outgoing)
        assertEquals(listOf(got), bob.store.stateFor("alice").messages.value)
        // Acknowledged: nothing comes twice.
        assertTrue(bob.fetch(alice.asFriend).messages.isEmpty())

        // A note in that mailbox from anyone but Alice is dropped, even sealed under the right key.
        val carol = Install("carol", "Carol")
        carol.sender.trySend(bob.asFriend, hi.copy(id = "m2", text = "not Alice"))
        assertTrue(bob.fetch(alice.asFriend).messages.isEmpty())

        // Bob's delivery receipt reaches Alice's copy.
        alice.fetch(bob.asFriend)
        assertTrue(alice.store.isReceiptCovered("bob", "m1"))
    }
}
