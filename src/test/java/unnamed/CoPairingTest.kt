package unnamed

import java.io.File
import java.net.URI
import java.nio.file.Files
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Two installs pair, by invite link and by code, and knock, through the Co API stand-in. */
@RunWith(RobolectricTestRunner::class)
class CoPairingTest {
    private val root: File = Files.createTempDirectory("co-pair").toFile()
        .also { System.setProperty("iroh.standin.dir", File(it, "discovery").path) }
    private val api = CoApiServer().also { System.setProperty("dyla.co.url", it.baseUrl) }

    private class Install(root: File, val name: String) {
        val ids = CoIdentityStore(File(root, name), StoreConfig().apply { keyAlias = "dyla_co_identity" })
        val friends = AudioHolder(File(root, "$name/friends.json"))
        val client = MailboxClient(OkHttpClient())
        val pairing = PairingManager(client, friends, { PairIdentity(ids.endpointId(), ids.displayName()) }, File(root, "$name/pending.json"))
        val node = IrohNode(ids::secretKey, friends, ids::displayName, { emptyList() }, { _, _ -> })
        init { ids.createIdentity(); ids.saveIdentity(ids.identity()!!.copy(name = name)) }
    }

    private val alice = Install(root, "Alice")
    private val bob = Install(root, "Bob")

    @After
    fun stop() = api.close()

    /** What the invitee does with a link: the fragment is the 16-byte token. */
    private suspend fun open(install: Install, link: String): OpResult {
        val token = Crypto.decodeBase64(URI(link).rawFragment)!!
        return install.pairing.checkOffer(Crypto.mailboxId("invite", token), Crypto.deriveKey(token, "dyla-co invite key", 12))
    }

    @Test
    fun anInviteLinkPairsBothSides() = runBlocking {
        val invite = alice.pairing.createInvite(86400)
        assertTrue(invite.url.startsWith("https://app.example/co/i#"))
        // Alice's own link is refused as her own.
        assertEquals(SelfOffer, open(alice, invite.url))
        val offer = (open(bob, invite.url) as OkResult).offer
        assertEquals("Alice", offer.installationId)
        val atBob = bob.pairing.sendAnswer(offer)!!
        assertEquals(alice.ids.endpointId(), atBob.id)
        // The link works once.
        assertEquals(NoOffer, open(bob, invite.url))
        val atAlice = alice.pairing.pollAnswers().single()
        assertEquals(bob.ids.endpointId(), atAlice.id)
        assertEquals("Bob", atAlice.name)
        assertEquals(atBob.pairSecret, atAlice.pairSecret)
        assertEquals(0, alice.pairing.countActive())
    }

    @Test
    fun anInviteMadeWhileAnswersAreFetchedStaysPending() = runBlocking {
        // Alice's pairing as her hub runs it, with the invite made while the answers are being fetched.
        var during: (suspend () -> Unit)? = null
        val http = OkHttpClient.Builder().addInterceptor { chain ->
            if (chain.request().url.encodedPath.endsWith("/mailboxes")) during?.let { during = null; runBlocking { it() } }
            chain.proceed(chain.request())
        }.build()
        val pairing = PairingManager(MailboxClient(http), alice.friends, { PairIdentity(alice.ids.endpointId(), "Alice") }, File(root, "Alice/pending.json"))
        pairing.createCode()
        val invite = CompletableDeferred<Invite>()
        during = { invite.complete(pairing.createInvite(86400)) }
        assertTrue(pairing.pollAnswers().isEmpty())
        assertEquals(2, pairing.countActive())
        bob.pairing.sendAnswer((open(bob, invite.await().url) as OkResult).offer)!!
        assertEquals(bob.ids.endpointId(), pairing.pollAnswers().single().id)
    }

    @Test
    fun aWrongCodeFindsNothingTheRightOnePairsAndKnocksArrive() = runBlocking {
        val code = alice.pairing.createCode()
        val wrong = ((code.code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        val (wrongBox, wrongKey) = bob.pairing.deriveCodeKeys(wrong)
        assertEquals(NoOffer, bob.pairing.checkOffer(wrongBox, wrongKey))
        val (box, key) = bob.pairing.deriveCodeKeys(code.code)
        // The right mailbox opened with another key is no offer of ours.
        assertEquals(InvalidOffer, bob.pairing.checkOffer(box, wrongKey))
        assertNotNull(bob.pairing.sendAnswer((bob.pairing.checkOffer(box, key) as OkResult).offer))
        val bobAtAlice = alice.pairing.pollAnswers().single()

        alice.pairing.sendKnock(bobAtAlice, "knock-1")
        val aliceAtBob = bob.friends.flow.value.single()
        val knockBox = bob.pairing.deriveKnockKeys(aliceAtBob)!!.first
        val boxes = bob.client.postMailboxes(listOf(knockBox))
        val knock = bob.pairing.listMatches(boxes).single()
        assertEquals(alice.ids.endpointId(), knock.friend.id)
        assertEquals("knock-1", knock.id)
        // A knock is matched once.
        assertTrue(bob.pairing.listMatches(boxes).isEmpty())
    }

    @Test
    fun pairedInstallsConnectAndARenameReachesTheFriend() = runBlocking {
        withTimeout(30_000) {
            val code = alice.pairing.createCode()
            val (box, key) = bob.pairing.deriveCodeKeys(code.code)
            bob.pairing.sendAnswer((bob.pairing.checkOffer(box, key) as OkResult).offer)
            alice.pairing.pollAnswers()
            bob.ids.saveIdentity(bob.ids.identity()!!.copy(name = "Robert"))
            alice.node.startEndpoint()
            bob.node.startEndpoint()

            val atAlice = async(start = CoroutineStart.UNDISPATCHED) { alice.node.events.first() as CoLink }
            val aliceAtBob = bob.friends.flow.value.single()
            val conn = EndpointConnectLambda(bob.node.endpoint!!, aliceAtBob).invoke(this) as computer.iroh.Connection
            CoLink(bob.node, conn, aliceAtBob, initiator = true).connect()
            assertEquals("Robert", atAlice.await().hello?.name)
            // Alice's friend entry takes the new name.
            alice.friends.flow.first { it.single().name == "Robert" }
            alice.node.stopEndpoint()
            bob.node.stopEndpoint()
        }
    }
}
