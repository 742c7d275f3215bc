package unnamed

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestListenableWorkerBuilder
import com.garmetix.app.DylaApplication
import com.garmetix.app.MainActivity
import com.garmetix.core.co.work.CoKnockWorker
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The Co screen from the app's start: Alice (a second install of the hub) pairs with the app's user, they chat. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val alice = LinkSessionManager(object : ContextWrapper(app) {
        val files = File(root, "Alice")
        override fun getFilesDir() = files
        override fun getApplicationContext(): Context = this
    }).also { it.rename("Alice") }

    init {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private var shown: MainActivity? = null

    private fun await(what: String, seen: () -> Any? = { null }, step: Long = 20, done: () -> Boolean) = awaitMain(what, seen, step) {
        // A layout pass each turn: lazy lists compose their rows when measured.
        shown?.window?.decorView?.let { roots(it) }?.forEach { it.measureAndLayoutForTest() }
        done()
    }

    private val MainActivity.all get() = semanticsNodes(window.decorView)
    private fun MainActivity.texts() = all.flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    /** Clicks the nearest clickable holding [text]. */
    private fun MainActivity.click(text: String) {
        var node: SemanticsNode? = all.first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun MainActivity.type(text: String) =
        all.first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))

    /** The app started, its user named, then the Co screen opened as a Co notification opens it. */
    private fun openCo(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val activity = controller.get().also { shown = it }
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        await("the home menu", { activity.texts() }) { "Music" in activity.texts() }
        controller.newIntent(Intent().putExtra("com.garmetix.co.OPEN", "none"))
        await("the Co screen", { activity.texts() }) { "Enter a code" in activity.texts() }
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun GameRepository.games() = (games as kotlinx.coroutines.flow.StateFlow<List<GameSession>>).value

    /** Alice's pairing code, typed on the Co screen; returns the app's user as Alice's friend. */
    private fun MainActivity.pairWithAlice(): ActionCallbacks {
        val code = runBlocking { alice.pairing.createCode() }
        click("Enter a code")
        await("the code field") { all.any { it.config.getOrNull(SemanticsActions.SetText) != null } }
        type(code.code)
        click("Pair")
        await("Alice's offer", { texts() }) { "Pair with Alice?" in texts() }
        click("Pair with Alice?")
        await("Alice in the friends list", { texts() }) { "You and Alice are paired. Tap Alice to listen together." in texts() }
        return runBlocking { alice.sync() }.newFriends.single()
    }

    @Test
    fun aFriendPairedByCodeChatsAndTheMessageShowsItsDelivery() {
        val activity = openCo()
        val ada = activity.pairWithAlice()
        activity.click("Alice")
        await("Alice's chat", { activity.texts() }) { "Message Alice" in activity.texts() }
        activity.type("hello Alice")
        await("the send button") { "\u2191" in activity.texts() }
        activity.click("\u2191")
        // Apart, the message goes to Alice's mailbox: sent, then delivered once she fetches it, seen once she reads.
        await("the message, sent", { activity.texts() }) { "hello Alice" in activity.texts() && "Sent" in activity.texts() }
        val got = runBlocking { alice.sync() }.received.values.single().single()
        assertEquals("hello Alice", got.text)
        await("the message, delivered", { activity.texts() }) { "Delivered" in activity.texts() }
        alice.markRead(ada.id)
        await("the message, seen", { activity.texts() }) { "Seen" in activity.texts() }
    }

    @Test
    fun theChatNotificationRepliesAndMarksRead() {
        val activity = openCo()
        val ada = activity.pairWithAlice()
        // The user leaves the Co screen; Alice writes.
        activity.onBackPressedDispatcher.onBackPressed()
        await("the home menu", { activity.texts() }) { "Music" in activity.texts() }
        runBlocking { alice.sendText(ada.id, "are you there?", null) }
        // The Co worker's pass fetches it (the screen is closed, so nothing else polls).
        val worker = TestListenableWorkerBuilder.from(app, CoKnockWorker::class.java)
            .setWorkerFactory((app as DylaApplication).workManagerConfiguration.workerFactory).build()
        runBlocking { worker.doWork() }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        await("Alice's notification") { notifications.allNotifications.any { it.extras.getString("android.title") == "Alice" } }
        val notification = notifications.allNotifications.single { it.extras.getString("android.title") == "Alice" }

        // The reply action's text goes to Alice.
        val reply = notification.actions.single { it.title == "Reply" }
        val input = Intent()
        RemoteInput.addResultsToIntent(reply.remoteInputs, input, Bundle().apply { putCharSequence("text", "yes!") })
        reply.actionIntent.send(app, 0, input)
        await("the reply at Alice") {
            runBlocking { alice.sync() }.received.values.flatten().any { it.text == "yes!" }
        }
        // Mark as read sends Alice the read receipt and takes the notification away.
        notification.actions.single { it.title == "Mark as read" }.actionIntent.send()
        await("the notification gone") { notifications.allNotifications.none { it.extras.getString("android.title") == "Alice" } }
        val hers = alice.store.stateFor(ada.id).messages.value.first { it.text == "are you there?" }
        await("Alice's read receipt") { runBlocking { alice.sync() }; alice.store.stateFor(ada.id).receipts.value.read == hers.id }
        assertTrue(alice.store.stateFor(ada.id).messages.value.any { it.text == "yes!" })
    }

    /**
     * Listen together from the chat: the knock reaches Alice and she takes the call; the held talk button
     * reaches her as talk and voice, and its release ends her side's talk.
     */
    @Test
    fun aKnockFromTheChatIsTakenAndTheTalkieReachesAlice() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = openCo()
        val ada = activity.pairWithAlice()
        alice.startLoop()
        activity.click("Alice")
        await("the bar", { activity.texts() }) { "\uD83C\uDFA7 Listen together" in activity.texts() }
        activity.click("\uD83C\uDFA7 Listen together")
        await("the knock at Alice", { alice.knocks.value }, 200) { runBlocking { alice.sync() }; alice.knocks.value.any { it.friend.id == ada.id } }
        await("the call at Alice", { alice.session.value }) { alice.session.value is IncomingState }
        runBlocking { alice.connect(ada, "") }
        await("together", { activity.texts() }) { "Listening together now" in activity.texts() }

        // Held, the talk button talks to Alice; released, her side sees the talk end.
        await("the talk button", { activity.texts() }) { "\uD83C\uDF99" in activity.texts() }
        val at = activity.all.first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "\uD83C\uDF99" } }.boundsInWindow.center
        fun touch(action: Int) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.x, at.y, 0).also { activity.window.decorView.dispatchTouchEvent(it) }
        touch(MotionEvent.ACTION_DOWN)
        await("Alice hears", { alice.talkie.talk.value }) { alice.talkie.talk.value.friendTalking && alice.talkie.player().voice.stats().pushedPackets > 0 }
        touch(MotionEvent.ACTION_UP)
        await("the talk over at Alice", { alice.talkie.talk.value }) { !alice.talkie.talk.value.friendTalking }
    }

    /**
     * The chat's games, each kind on its page: Eights played to its end (a move out of turn refused), a clue
     * Alice invites to, accepted and guessed here, the round turned, then resigned; never/have answered by both, Alice resigns.
     */
    @Test
    fun gamesFromTheChatArePlayedToTheirEnd() {
        val activity = openCo()
        val ada = activity.pairWithAlice()
        val mine = (app as DylaApplication).co.get().games
        activity.click("Alice")
        await("the game button", { activity.texts() }) { "\uD83C\uDFAE Games" in activity.texts() }
        activity.click("\uD83C\uDFAE Games")
        await("the picker", { activity.texts() }) { "Play Eights" in activity.texts() }
        activity.click("Play Eights")
        await("the invitation", { activity.texts() }) { "Waiting for Alice to accept" in activity.texts() }
        fun aliceGets(kind: String) = run {
            await("Alice's $kind game") { runBlocking { alice.sync() }; alice.games.findGame(mine.games().first().id) != null }
            mine.games().first().id.also { assertEquals(kind, alice.games.findGame(it)!!.kind) }
        }
        val eights = aliceGets("eights")
        alice.games.acceptGame(eights)
        // Each side plays a card it can, else draws, else passes; seat 0 is this side's.
        var refused = false
        while (mine.findGame(eights)!!.status != GameStatus.Over) {
            await("both copies alike", { mine.findGame(eights) to alice.games.findGame(eights) }, 500) {
                runBlocking { alice.sync() }
                val game = mine.findGame(eights)!!
                game.moves == alice.games.findGame(eights)!!.moves && (game.status == GameStatus.Over || "Pass" in activity.texts())
            }
            val s = mine.findGame(eights)!!.replay()!!.state as GameState
            if (CardGame.findEmptyColumn(s) != null) break
            val card = s.hands[s.next].firstOrNull { CardGame.isPlayable(s, it) }
            val move = if (card != null) "play:$card" + (if (card[0] == '8') ":s" else "") else if (!s.drew) "draw" else "pass"
            if (s.next == 1) {
                if (!refused) {
                    activity.click("Draw")
                    await("the refusal", { activity.texts() }) { "Not your turn" in activity.texts() }
                    refused = true
                }
                assertEquals(null, alice.games.play(eights, move))
                continue
            }
            val before = mine.findGame(eights)!!.moves.size
            val label = if (card != null) CardGame.rankText(card) + CardGame.suitSymbol(card[1]) else if (move == "draw") "Draw" else "Pass"
            await("the card $label", { activity.texts() }) { label in activity.texts() }
            activity.click(label)
            if (card?.get(0) == '8') {
                await("the suits") { "\u2660" in activity.texts() }
                activity.click("\u2660")
            }
            await("the move taken") { mine.findGame(eights)!!.moves.size > before }
        }
        assertTrue(refused)
        val winner = if (mine.findGame(eights)!!.outcomeOf(mine.findGame(eights)!!.replay())!!.winner == 0) "You" else "Alice"
        await("the end", { activity.texts() }) { "$winner won: Out of cards" in activity.texts() }
        await("Alice's end") { runBlocking { alice.sync() }; alice.games.findGame(eights)!!.status == GameStatus.Over }

        // Alice invites to a clue game: accepted here, her clue read, the answer guessed, then resigned.
        activity.onBackPressedDispatcher.onBackPressed()
        val clue = alice.games.inviteFriend(GameDefinition.byId("clue")!!, ada.id)
        await("her invitation", { activity.texts() }, 200) { "Clue and guess \u00b7 Alice invites you to play" in activity.texts() }
        activity.click("Clue and guess \u00b7 Alice invites you to play")
        await("Accept") { "Accept" in activity.texts() }
        activity.click("Accept")
        await("her game running") { runBlocking { alice.sync() }; alice.games.findGame(clue.id)!!.status == GameStatus.Playing }
        val card = (clue.definition()!!.rules() as ClueGuessRules).currentCard(alice.games.findGame(clue.id)!!.replay()!!.state as GameState2)
        assertEquals(null, alice.games.play(clue.id, "clue:" + card.hint))
        await("her clue", { activity.texts() }, 200) { "Clues: " + card.hint in activity.texts() }
        activity.type(card.answer)
        activity.click("Guess")
        await("the answer", { activity.texts() }) { "Solved: " + card.answer in activity.texts() }
        // The hint row turns the round: this side gives the clues now.
        activity.click("Your turn to clue")
        await("this side's card", { activity.texts() }) { "Another card" in activity.texts() && activity.texts().any { it.startsWith("Your card: ") } }
        activity.click("Resign")
        await("the resign", { activity.texts() }) { "Alice won: resigned" in activity.texts() }
        await("her copy over") { runBlocking { alice.sync() }; alice.games.findGame(clue.id)!!.status == GameStatus.Over }

        // Never/have: both answer, the answers show, Alice resigns.
        activity.onBackPressedDispatcher.onBackPressed()
        await("the picker") { "Play Never have I ever" in activity.texts() }
        activity.click("Play Never have I ever")
        val never = aliceGets("never")
        alice.games.acceptGame(never)
        await("the statement", { activity.texts() }, 200) { "Never" in activity.texts() }
        activity.click("Never")
        await("the answer at Alice") { runBlocking { alice.sync() }; alice.games.findGame(never)!!.moves.isNotEmpty() }
        assertEquals(null, alice.games.play(never, "have"))
        await("both answers", { activity.texts() }, 200) { "You: never \u00b7 Alice: have" in activity.texts() }
        alice.games.resignGame(never)
        await("her resign", { activity.texts() }, 200) { "You won: resigned" in activity.texts() }
    }

    companion object {
        val root: File = Files.createTempDirectory("co-screen").toFile()
            .also { System.setProperty("iroh.standin.dir", File(it, "discovery").path) }
        val api = CoApiServer().also { System.setProperty("dyla.co.url", it.baseUrl) }

        init {
            System.setProperty("dyla.update.url", "http://127.0.0.1:1/public/api/app/latest")
        }
    }
}
