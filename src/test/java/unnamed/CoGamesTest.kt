package unnamed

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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Two installs play a game over their link: the invite, the answer and a move reach the other side. */
@RunWith(RobolectricTestRunner::class)
class CoGamesTest {
    private val root: File = Files.createTempDirectory("co-games").toFile()
        .also { System.setProperty("iroh.standin.dir", File(it, "discovery").path) }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private inner class Install(val name: String, seed: Int) {
        val friends = AudioHolder(File(root, "$name/friends.json"))
        val node = IrohNode({ ByteArray(32) { (it * seed).toByte() } }, friends, { name }, { emptyList() }, { _, _ -> })
        val chat = ArrayList<ChatMessage>()
        var link: MessageLink? = null
        var n = 0
        val games = GameRepository(File(root, "$name/games"), scope, { g, op -> link!!.sendFrame(GamePacket(g, op)) }, { "$name-${n++}" }) { chat += it }
        fun asFriend() = ActionCallbacks(node.publicKey(), name, "secret", 1L)
        fun listen(link: MessageLink, from: String) {
            this.link = link
            scope.launch { link.messages.collect { if (it is GamePacket) games.receive(from, it) } }
        }
    }

    @After
    fun stop() = scope.cancel()

    private fun move(games: GameRepository, game: GameSession, move: String) {
        val updated = GameSession.copyOf(game, null, game.moves + move, System.currentTimeMillis(), null, 703)
        games.saveGames(updated)
        games.scheduleSync(updated, "moves")
    }

    @Test
    fun anInvitedFriendAcceptsAndAMoveReachesTheirBoard() = runBlocking {
        withTimeout(30_000) {
            val alice = Install("Alice", 3)
            val bob = Install("Bob", 5)
            alice.friends.saveContact(bob.asFriend())
            bob.friends.saveContact(alice.asFriend())
            bob.node.startEndpoint()
            alice.node.startEndpoint()
            val incoming = async(start = CoroutineStart.UNDISPATCHED) { bob.node.events.first() as CoLink }
            val conn = EndpointConnectLambda(alice.node.endpoint!!, bob.asFriend()).invoke(this) as computer.iroh.Connection
            val toBob = CoLink(alice.node, conn, bob.asFriend(), initiator = true).also { it.connect() }
            alice.listen(toBob, bob.node.publicKey())
            bob.listen(incoming.await(), alice.node.publicKey())

            val game = alice.games.inviteFriend(GameDefinition.byId("eights")!!, bob.node.publicKey())
            assertEquals("Let's play Eights", alice.chat.single().text)
            while (bob.games.findGame(game.id) == null || bob.chat.isEmpty()) delay(50) // the game and its chat line land one after the other
            val atBob = bob.games.findGame(game.id)!!
            assertEquals(1, atBob.me)
            assertEquals(GameStatus.Invited, atBob.status)
            assertEquals(game.id, bob.chat.single().game)

            // Bob accepts; Alice's copy starts.
            val accepted = GameSession.copyOf(atBob, GameStatus.Playing, null, System.currentTimeMillis(), null, 735)
            bob.games.saveGames(accepted)
            bob.games.scheduleSync(accepted, "accept")
            while (alice.games.findGame(game.id)!!.status != GameStatus.Playing) delay(50)

            // Alice draws a card: Bob's replay gives her eight cards.
            move(alice.games, alice.games.findGame(game.id)!!, "0:draw")
            while (bob.games.findGame(game.id)!!.moves.isEmpty()) delay(50)
            val state = bob.games.findGame(game.id)!!.replay()!!.state as GameState
            assertEquals(8, state.hands[0].size)
            assertEquals(listOf("0:draw"), bob.games.findGame(game.id)!!.moves)

            // A move out of turn (Alice drew and is still on turn) is not taken.
            bob.games.receive(alice.node.publicKey(), GamePacket(bob.games.findGame(game.id)!!.copy(moves = listOf("0:draw", "1:draw"), me = 0), "moves"))
            assertEquals(listOf("0:draw"), bob.games.findGame(game.id)!!.moves)
            // A game from someone who is not its friend changes nothing.
            bob.games.receive("carol", GamePacket(game.copy(moves = listOf("0:draw", "0:pass")), "moves"))
            assertEquals(listOf("0:draw"), bob.games.findGame(game.id)!!.moves)
            // Both stores survive a restart.
            assertEquals(listOf("0:draw"), GameRepository(File(root, "Bob/games"), scope, { _, _ -> }, { "x" }) {}.findGame(game.id)!!.moves)
            toBob.close("bye")
        }
    }

    /** How a received move list is merged with the one kept here. */
    @Test
    fun movesFromTheFriendExtendStaleOnesAreKeptAndEventsPostOnce() {
        val chat = ArrayList<ChatMessage>()
        val sent = ArrayList<String>()
        val games = GameRepository(File(root, "solo/games"), scope, { _, op -> synchronized(sent) { sent += op } }, { "id" }) { chat += it }
        val g = GameSession("g1", "never", "bob", 0, 7L, GameStatus.Playing, 1L)
        games.saveGames(g)
        games.setMoves(g, listOf("0:have", "1:never"))
        assertEquals(listOf("0:have", "1:never"), games.findGame("g1")!!.moves)
        // Both answered: the round's event is posted once, with both answers, mine first.
        val event = chat.single { it.event == "never" }
        assertEquals("have|never", event.detail)
        // A shorter list the friend had earlier keeps ours and sends ours back.
        games.setMoves(games.findGame("g1")!!, listOf("0:have"))
        assertEquals(listOf("0:have", "1:never"), games.findGame("g1")!!.moves)
        runBlocking { withTimeout(5_000) { while (synchronized(sent) { "moves" !in sent }) delay(20) } }
        // A list that does not replay (a second answer in the same round) is refused.
        games.setMoves(games.findGame("g1")!!, listOf("0:have", "1:never", "1:have"))
        assertEquals(listOf("0:have", "1:never"), games.findGame("g1")!!.moves)
        games.setMoves(games.findGame("g1")!!, listOf("0:have", "1:never", "0:next"))
        assertEquals(1, chat.count { it.event == "never" })
        assertNull(g.outcomeOf(g.replay()))
        // The friend's decline and resign reach the copy kept here; a resign ends it for the other seat.
        val asked = GameSession("g2", "eights", "bob", 0, 1L, GameStatus.Invited, 1L)
        games.saveGames(asked)
        games.receive("bob", GamePacket(asked.copy(me = 1, status = GameStatus.Declined), "decline"))
        assertEquals(GameStatus.Declined, games.findGame("g2")!!.status)
        val playing = asked.copy(id = "g3", status = GameStatus.Playing)
        games.saveGames(playing)
        games.receive("bob", GamePacket(playing.copy(me = 1, status = GameStatus.Over, resigned = 1), "resign"))
        val over = games.findGame("g3")!!
        assertEquals(listOf(GameStatus.Over, Outcome(0, "resigned")), listOf(over.status, over.outcomeOf(over.replay())))
        // An unknown game that is not an invitation from seat 0 is not taken.
        games.receive("bob", GamePacket(playing.copy(id = "g4", me = 1, status = GameStatus.Invited), "invite"))
        assertNull(games.findGame("g4"))
    }
    /** The card game: matching, wild eights, draw-then-pass, the reshuffled stock and the end. */
    @Test
    fun eightsRulesRefuseWhatTheyShouldAndEndWhenAHandIsEmpty() {
        val rules = CardGame.DEFAULT
        val s = GameState(listOf("2c", "3c"), listOf(listOf("8h", "Kd"), listOf("Qs")), listOf("Ks"), 's', 0, false, null)
        assertNull(rules.applyMove(s, 1, "play:Qs"))
        assertNull(rules.applyMove(s, 0, "play:8h"))
        assertNull(rules.applyMove(s, 0, "pass"))
        val wild = rules.applyMove(s, 0, "play:8h:d") as GameState
        assertEquals(listOf('d', 1), listOf(wild.suit, wild.next))
        assertEquals("8h", wild.top)
        assertEquals(1, (rules.applyMove(s, 0, "play:Kd") as GameState).next)
        val drew = rules.applyMove(s, 0, "draw") as GameState
        assertEquals(listOf("8h", "Kd", "2c"), drew.hands[0])
        assertNull(rules.applyMove(drew, 0, "draw"))
        assertEquals(1, (rules.applyMove(drew, 0, "pass") as GameState).next)
        // With the stock gone, the pile under its top card becomes the stock.
        val out = GameState(emptyList(), listOf(listOf("Qd"), listOf("Qs")), listOf("4h", "5h", "Ks"), 's', 0, false, null)
        val fromPile = rules.applyMove(out, 0, "draw") as GameState
        assertEquals(listOf(listOf("Qd", "4h"), listOf("5h"), listOf("Ks")), listOf(fromPile.hands[0], fromPile.deck, fromPile.pile))
        // Playing the last card ends the game; nothing applies after.
        val last = GameState(listOf("2c"), listOf(listOf("Kd"), listOf("Qs")), listOf("Ks"), 's', 0, false, null)
        val over = rules.applyMove(last, 0, "play:Kd") as GameState
        assertEquals(Outcome(0, "Out of cards"), rules.verdict(over))
        assertNull(rules.applyMove(over, 1, "play:Qs"))
        val deal = rules.initialState(42L) as GameState
        assertEquals(deal, rules.initialState(42L))
        assertEquals(52, deal.deck.size + deal.hands.sumOf { it.size } + deal.pile.size)
        assertTrue(deal.top[0] != '8')
    }
}
