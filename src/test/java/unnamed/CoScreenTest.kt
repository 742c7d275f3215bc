package unnamed

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestListenableWorkerBuilder
import com.garmetix.app.DylaApplication
import com.garmetix.app.MainActivity
import com.garmetix.core.co.work.CoKnockWorker
import com.garmetix.core.database.DylaDatabase
import com.garmetix.engine.NativeAudioEngine
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.concurrent.thread
import kotlin.math.abs

/** The Co screen from the app's start: Alice (a second install of the hub) pairs with the app's user, they chat. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private fun peer(name: String) = LinkSessionManager(object : ContextWrapper(app) {
        val files = File(root, name)
        override fun getFilesDir() = files
        override fun getApplicationContext(): Context = this
    }).also { it.rename(name) }
    private val alice = peer("Alice")

    init {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private var shown: MainActivity? = null
    private var started: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    private fun await(what: String, seen: () -> Any? = { null }, step: Long = 20, done: () -> Boolean) = awaitMain(what, seen, step) {
        // A layout pass each turn: lazy lists compose their rows when measured.
        shown?.window?.decorView?.let { roots(it) }?.forEach { it.measureAndLayoutForTest() }
        done()
    }

    private val MainActivity.all get() = semanticsNodes(window.decorView)
    private fun MainActivity.texts() = all.flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    /** Clicks the nearest clickable holding [text] (or described by it). */
    private fun MainActivity.click(text: String) {
        var node: SemanticsNode? = all.first { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } || text in n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun MainActivity.type(text: String) =
        all.first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))

    /** The app started, its user named, then the Co screen opened as a Co notification opens it. */
    private fun openCo(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val activity = controller.get().also { shown = it; started = controller }
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        await("the home menu", { activity.texts() }) { "Music" in activity.texts() }
        controller.newIntent(Intent().putExtra("com.garmetix.co.OPEN", "none"))
        await("the Co screen", { activity.texts() }) { "Enter a code" in activity.texts() }
        return activity
    }

    /**
     * Alice's invite link, shared into the started app as text: it opens her offer on the Co page, and pairs. It is redeemed
     * once: the app started again shows no stale notice, and Bob's link opened after that still pairs.
     */
    @Test
    fun anInviteSharedAsTextPairsOnce() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val activity = controller.get().also { shown = it; started = controller }
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        await("the home menu", { activity.texts() }) { "Music" in activity.texts() }
        val invite = runBlocking { alice.pairing.createInvite(86400) }
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listen with me: ${invite.url}"))
        await("Alice's offer", { activity.texts() }) { "Pair with Alice?" in activity.texts() }
        activity.click("Pair with Alice?")
        await("paired", { activity.texts() }) { "You and Alice are paired. Tap Alice to listen together." in activity.texts() }
        assertEquals(1, runBlocking { alice.sync() }.newFriends.size)
        repeat(2) {
            started!!.pause().stop().destroy()
            val again = openCo()
            val vm = ViewModelProvider(again)[ChatViewModel::class.java]
            await("the Co page's start") { !vm.loading.value }
            val stale = "This invite has been used or has expired. Ask for a new one."
            assertTrue(stale != vm.statusMessage.value && stale !in again.texts())
        }
        val bob = peer("Bob")
        started!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(runBlocking { bob.pairing.createInvite(86400) }.url)))
        await("Bob's offer", { shown!!.texts() }) { "Pair with Bob?" in shown!!.texts() }
        shown!!.click("Pair with Bob?")
        await("paired with Bob", { shown!!.texts() }) { "You and Bob are paired. Tap Bob to listen together." in shown!!.texts() }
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

    /** Apart, the send slot's microphone records while held; its release ends the recording. */
    @Test
    fun theHeldRecordButtonStopsOnRelease() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = openCo()
        activity.pairWithAlice()
        activity.click("Alice")
        await("Alice's chat", { activity.texts() }) { "Message Alice" in activity.texts() }
        val at = activity.all.filter { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "\uD83C\uDFA4" } }
            .maxBy { it.boundsInWindow.left }.boundsInWindow.center
        fun touch(action: Int) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.x, at.y, 0).also { activity.window.decorView.dispatchTouchEvent(it) }
        touch(MotionEvent.ACTION_DOWN)
        await("the recording", { activity.texts() }) { activity.texts().any { it.startsWith("\u25CF ") } }
        touch(MotionEvent.ACTION_UP)
        await("the recording over", { activity.texts() }) { "Message Alice" in activity.texts() && activity.texts().none { it.startsWith("\u25CF ") } }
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

    /** A knock accepted after a first call that Alice declined: the hub's second offer to her connects. */
    @Test
    fun aKnockIsTakenAfterAFirstCallWasDeclined() {
        val activity = openCo()
        val ada = activity.pairWithAlice()
        val hub = (app as DylaApplication).co.get()
        alice.startLoop()
        activity.click("Alice")
        await("the bar", { activity.texts() }) { "\uD83C\uDFA7 Listen together" in activity.texts() }
        activity.click("\uD83C\uDFA7 Listen together")
        await("the call at Alice", { alice.session.value }, 200) { alice.session.value is IncomingState }
        runBlocking { alice.clearState() }
        await("the call declined", { hub.session.value }) { (hub.session.value as? EndedState)?.reason == "Alice declined" }
        // Alice knocks and calls back; the knock is taken from the chat's bar.
        runBlocking { alice.pairing.sendKnock(ada, alice.newId()); alice.connect(ada, "") }
        await("her call", { activity.texts() }, 200) { "Alice wants to listen together" in activity.texts() }
        activity.click("Join")
        await("together", { activity.texts() }) { "Listening together now" in activity.texts() }
        await("together at Alice", { alice.session.value }) { alice.session.value is ConnectedState }
    }

    /** Alice taps "Listen together" in her chat (its knock and call); the knock's Join on the Co page connects both. */
    @Test
    fun aKnockJoinedFromTheCoPageConnects() {
        val activity = openCo()
        val ada = activity.pairWithAlice()
        val hub = (app as DylaApplication).co.get()
        alice.startLoop()
        runBlocking { alice.connect(ada, alice.pairing.sendKnock(ada, alice.newId())) }
        await("the knock's row and her call", { activity.texts() to hub.session.value }, 200) {
            runBlocking { hub.sync() }; "Tap to join" in activity.texts() && hub.session.value is IncomingState
        }
        activity.click("Join")
        await("together at Alice", { alice.session.value }) { alice.session.value is ConnectedState }
        activity.click("Alice")
        await("together", { activity.texts() }) { "Listening together now" in activity.texts() }
    }

    /**
     * Alice knocks and calls while the app's Co is stopped: her dial finds no address, her knock's relay waits. The
     * app's Co page then opens and its Join meets her. Its dial reaches her through a gate that opens once the app
     * has met her on the relay (or after 2 s), and her relay is held from then on, so the direct link reaches her
     * first: both ends must still connect on one link.
     */
    @Test
    fun aKnockJoinedOnceTheAppIsBackConnects() {
        val activity = openCo()
        val ada = activity.pairWithAlice()
        val hub = (app as DylaApplication).co.get()
        activity.onBackPressedDispatcher.onBackPressed()
        alice.startLoop()
        runBlocking { hub.stopIfIdle(); alice.connect(ada, alice.pairing.sendKnock(ada, alice.newId())) }
        await("her dial failed", { alice.session.value }) { alice.dialJob?.isCompleted == true && alice.pendingLink != null }
        val address = File(System.getProperty("iroh.standin.dir"), alice.node.publicKey())
        val port = address.readText().trim().toInt()
        val gate = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).also { address.writeText("${it.localPort}") }
        val open = CountDownLatch(1)
        thread(isDaemon = true) {
            val dial = gate.accept().also { open.await() }
            val her = Socket(InetAddress.getLoopbackAddress(), port)
            thread(isDaemon = true) { runCatching { dial.getInputStream().copyTo(her.getOutputStream()); her.shutdownOutput() } }
            runCatching { her.getInputStream().copyTo(dial.getOutputStream()); dial.shutdownOutput() }
        }
        started!!.newIntent(Intent().putExtra("com.garmetix.co.OPEN", "none"))
        await("the knock's row", { activity.texts() }) { "Alice wants to listen together" in activity.texts() }
        activity.click("Join")
        val joined = System.currentTimeMillis()
        await("the app on the relay, or 2 s") { hub.session.value is ConnectedState || System.currentTimeMillis() - joined > 2000 }
        synchronized(api) {
            open.countDown()
            await("together at both ends", { alice.session.value to hub.session.value }) {
                alice.session.value is ConnectedState && hub.session.value is ConnectedState
            }
        }
        activity.click("Alice")
        await("together", { activity.texts() }) { "Listening together now" in activity.texts() }
    }

    /** A 30 s song [title] (content hash "hash-[title]") as track 1 of [db]'s library, its file under [dir]. */
    private fun addSong(db: DylaDatabase, dir: File, title: String) = db.openHelper.writableDatabase.execSQL(
        "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (1, ?, '', ?, ?, 'A', '', 30000, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
        arrayOf<Any>("hash-$title", writeTestWav(File(dir, "$title.wav"), 30_000).path, title),
    )

    /** Alice's player with the coordinator her playback service runs on her hub; her library holds [song]. */
    private inner class AlicesPlayer(song: String) {
        val dir = Files.createTempDirectory(root.toPath(), "alice-player").toFile()
        val context = object : ContextWrapper(app) {
            override fun getFilesDir() = File(dir, "files")
            override fun getCacheDir() = File(dir, "cache").apply { mkdirs() }
            override fun getApplicationContext(): Context = this
        }
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val db: DylaDatabase = Room.inMemoryDatabaseBuilder(context, DylaDatabase::class.java).allowMainThreadQueries().build()
            .also { addSong(it, dir, song) }
        val engine = NativeAudioEngine()
        val player = playlistPlayer(context, db, engine, scope)
        val coordinator = PlaybackCoordinator(
            engine, player, alice, db.trackDao(), ClientProxy(context.cacheDir.resolve("co-media")), context.cacheDir.resolve("co-work"),
            YoutubeResolver(context, MatchCache(context, YouTubeResolver(YtDlpDownloader(context))), db.trackDao()), DashState(context),
        ).also { it.startLoops() }

        fun close() {
            coordinator.shutdown()
            player.release()
            engine.close()
            db.close()
            scope.cancel()
        }
    }

    /**
     * Listening together from the Co page: both libraries list (the friend's once it arrives), and a song of
     * Alice's picked here plays at both ends, here as the copy it fetched from her.
     */
    @Test
    fun bothLibrariesListAndAPickOfAlicesSongPlaysForBoth() {
        // The friends' songs come over the link, not as YouTube recordings.
        app.getSharedPreferences("dyla_co_youtube", 0).edit().putBoolean("on", false).commit()
        addSong(((app as DylaApplication).generatedComponent() as DatabaseComponent).databaseProvider.get(), root, "Tide")
        val service = bindPlaybackService(app)
        val hers = AlicesPlayer("Reef")
        try {
            val activity = openCo()
            val model = activity.viewModelDelegate.value as MainViewModel
            model.playbackPreferences.connect()
            await("the controller") { model.playbackPreferences.controller != null }
            val ada = activity.pairWithAlice()
            alice.startLoop()
            activity.click("Alice")
            await("the bar", { activity.texts() }) { "\uD83C\uDFA7 Listen together" in activity.texts() }
            activity.click("\uD83C\uDFA7 Listen together")
            await("the call at Alice", { alice.session.value }, 200) { alice.session.value is IncomingState }
            runBlocking { alice.connect(ada, "") }
            await("together", { activity.texts() }) { "Listening together now" in activity.texts() }
            activity.onBackPressedDispatcher.onBackPressed()
            await("both libraries", { activity.texts() }) {
                "1 songs. Pick one to play together" in activity.texts() && "1 songs. Play one of yours for you both" in activity.texts()
            }
            activity.click("Alice's songs")
            await("her song", { activity.texts() }) { "Reef" in activity.texts() }
            activity.click("Reef")
            await("the choices", { activity.texts() }) { "Play now" in activity.texts() }
            activity.click("Play now")
            await("the pick told", { activity.texts() }) { "Playing \"Reef\" for you both" in activity.texts() }
            val controller = model.playbackPreferences.controller!!
            await("playing at both ends", { controller.currentMediaItem?.mediaId to hers.player.currentMediaItem?.mediaId }, 200) {
                controller.currentMediaItem?.mediaId == "co:hash-Reef" && controller.isPlaying &&
                    hers.player.currentMediaItem?.mediaId == "1" && hers.player.isPlaying
            }
            // The follower keeps the leader's time: 5 to 20 s into the song, within a second of each other.
            await("in step", { controller.currentPosition to hers.player.currentPosition }, 200) {
                controller.currentPosition in 5_000..20_000 && abs(controller.currentPosition - hers.player.currentPosition) < 1_000
            }
        } finally {
            hers.close()
            service.destroy()
        }
    }

    private val mine get() = (app as DylaApplication).co.get().games

    /** [title] from the chat's picker, accepted by Alice; returns the game's id once it runs here. */
    private fun MainActivity.startGame(title: String): String {
        click("Alice")
        await("the game button", { texts() }) { "\uD83C\uDFAE Games" in texts() }
        click("\uD83C\uDFAE Games")
        await("the picker", { texts() }) { "Play $title" in texts() }
        click("Play $title")
        await("the invitation", { texts() }) { "Waiting for Alice to accept" in texts() }
        val id = mine.games().first().id
        await("Alice's game") { runBlocking { alice.sync() }; alice.games.findGame(id) != null }
        alice.games.acceptGame(id)
        await("the game running", { texts() }, 200) { mine.findGame(id)!!.status == GameStatus.Playing }
        return id
    }

    /** Both copies of [id] hold the same moves. */
    private fun inStep(id: String) = await("both copies alike", { mine.findGame(id) to alice.games.findGame(id) }, 200) {
        runBlocking { alice.sync() }
        mine.findGame(id)!!.moves == alice.games.findGame(id)!!.moves
    }

    /** The end as this side's page tells it. */
    private fun MainActivity.awaitEnd(id: String) {
        inStep(id)
        val game = mine.findGame(id)!!
        val outcome = game.outcomeOf(game.replay())!!
        val line = when (outcome.winner) { null -> "Over: "; 0 -> "You won: "; else -> "Alice won: " } + outcome.why
        await("the end", { texts() }) { line in texts() }
        await("Alice's end") { runBlocking { alice.sync() }; alice.games.findGame(id)!!.status == GameStatus.Over }
    }

    /** Turn by turn to the end: Alice plays [pick]'s move through her hub, this side taps its label; once, a move out of turn is refused. */
    private fun MainActivity.playOut(id: String, pick: (Any?, Int) -> Pair<String, String>) {
        var refused = false
        while (true) {
            inStep(id)
            val game = mine.findGame(id)!!
            if (game.status == GameStatus.Over) break
            val state = game.replay()!!.state
            val seat = game.definition()!!.rules().winner(state)!!
            val (move, label) = pick(state, seat)
            if (seat == 1) {
                if (!refused) assertEquals("Not your turn", mine.play(id, move)).also { refused = true }
                assertEquals(null, alice.games.play(id, move))
                continue
            }
            val before = game.moves.size
            await("the cell $label", { texts() }) { label in texts() }
            click(label)
            await("the move taken") { mine.findGame(id)!!.moves.size > before }
        }
        assertTrue(refused)
        awaitEnd(id)
    }

    /**
     * Messages stay where the user acted until they are stale: a refused code shows on the code page and is gone
     * once the user steps back, the pairing news is not carried into the chat, and a move refused out of turn is
     * no longer told once Alice has moved.
     */
    @Test
    fun statusLinesAndGameNotesAreClearedOnceStale() {
        val activity = openCo()
        activity.click("Enter a code")
        await("the code field") { activity.all.any { it.config.getOrNull(SemanticsActions.SetText) != null } }
        activity.type("12")
        activity.click("Pair")
        await("the refusal", { activity.texts() }) { "That's not a pairing code." in activity.texts() }
        activity.onBackPressedDispatcher.onBackPressed()
        await("home without it", { activity.texts() }) { "Enter a code" in activity.texts() && "That's not a pairing code." !in activity.texts() }
        activity.pairWithAlice()
        val id = activity.startGame("Four in a row")
        assertTrue(activity.texts().none { it.startsWith("You and Alice are paired") })
        activity.click("\u21931")
        await("Alice's turn", { activity.texts() }) { "Alice's turn" in activity.texts() }
        activity.click("\u21932")
        await("the refusal", { activity.texts() }) { "Not your turn" in activity.texts() }
        inStep(id)
        assertEquals(null, alice.games.play(id, "drop:1"))
        await("my turn again", { activity.texts() }, 200) { "Your turn" in activity.texts() }
        assertTrue(activity.texts().toString(), "Not your turn" !in activity.texts())
    }

    @Test
    fun rockPaperScissorsIsPlayedToThree() {
        val activity = openCo()
        activity.pairWithAlice()
        val id = activity.startGame("Rock paper scissors")
        repeat(3) { round ->
            await("the throws", { activity.texts() }, 200) { "Rock" in activity.texts() }
            activity.click("Rock")
            await("thrown", { activity.texts() }) { "Thrown. Waiting for Alice\u2026" in activity.texts() }
            // One throw a round.
            if (round == 0) assertEquals("That move isn't allowed", mine.play(id, "p"))
            inStep(id)
            assertEquals(null, alice.games.play(id, "s"))
        }
        activity.awaitEnd(id)
        assertTrue("Last round: you Rock, Alice Scissors" in activity.texts())
    }

    @Test
    fun wouldYouRatherAsksEveryQuestion() {
        val activity = openCo()
        activity.pairWithAlice()
        val id = activity.startGame("Would you rather")
        val rules = GameDefinition.byId("rather")!!.rules() as RatherRules
        repeat(3) { round ->
            val (a, _) = rules.question(mine.findGame(id)!!.replay()!!.state as BracketState)
            await("the question", { activity.texts() }, 200) { a in activity.texts() }
            activity.click(a)
            await("my pick", { activity.texts() }) { "Waiting for Alice\u2026" in activity.texts() }
            // The next question waits for both picks.
            if (round == 0) assertEquals("That move isn't allowed", mine.play(id, "next"))
            inStep(id)
            assertEquals(null, alice.games.play(id, if (round == 1) "b" else "a"))
            if (round < 2) {
                await("both picks", { activity.texts() }, 200) { "Next question" in activity.texts() }
                assertTrue((if (round == 0) "A match!" else "Different picks") in activity.texts())
                activity.click("Next question")
                inStep(id)
            }
        }
        activity.awaitEnd(id)
        assertTrue("In sync: 2 of 3" in activity.texts())
    }

    @Test
    fun truthOrDareRunsThroughBothPiles() {
        val activity = openCo()
        activity.pairWithAlice()
        val id = activity.startGame("Truth or dare")
        await("my choice", { activity.texts() }) { "Your turn: truth or dare?" in activity.texts() }
        activity.click("Truth")
        await("my truth", { activity.texts() }) { "Your truth" in activity.texts() }
        activity.click("Another")
        await("the other truth") { mine.findGame(id)!!.moves.size == 2 }
        // Both truths are drawn: no other one.
        activity.click("Another")
        await("the refusal", { activity.texts() }) { "That move isn't allowed" in activity.texts() }
        activity.click("Done")
        await("her turn", { activity.texts() }) { "Alice is choosing\u2026" in activity.texts() }
        inStep(id)
        assertEquals(null, alice.games.play(id, "dare"))
        await("her dare", { activity.texts() }, 200) { "Alice's dare" in activity.texts() }
        assertEquals(null, alice.games.play(id, "another"))
        assertEquals(null, alice.games.play(id, "done"))
        activity.awaitEnd(id)
    }

    @Test
    fun pairsAreFoundToTheEnd() {
        val activity = openCo()
        activity.pairWithAlice()
        val id = activity.startGame("Pairs")
        val cards = (mine.findGame(id)!!.replay()!!.state as DeckState).cards
        val pairs = cards.indices.groupBy { cards[it] }.values.toList()
        // A miss here passes the turn; Alice finds a pair, goes again and misses.
        activity.click("Card ${pairs[0][0] + 1}")
        activity.click("Card ${pairs[1][0] + 1}")
        await("the miss", { activity.texts() }) { "No match" in activity.texts() }
        inStep(id)
        assertEquals("Not your turn", mine.play(id, "flip:${pairs[2][0]}"))
        for (move in listOf(pairs[2][0], pairs[2][1], pairs[0][0], pairs[1][0])) assertEquals(null, alice.games.play(id, "flip:$move"))
        inStep(id)
        for (pair in pairs - setOf(pairs[2])) for (card in pair) {
            await("card ${card + 1}", { activity.texts() }) { "Card ${card + 1}" in activity.texts() }
            activity.click("Card ${card + 1}")
        }
        activity.awaitEnd(id)
        assertTrue("You won: 7 pairs to 1" in activity.texts())
    }

    @Test
    fun battleshipSinksAFleet() {
        val activity = openCo()
        activity.pairWithAlice()
        val id = activity.startGame("Battleship")
        val fleets = (mine.findGame(id)!!.replay()!!.state as FleetLayout).fleets
        fun label(cell: Int) = "${'A' + cell / FleetRules.SIZE}${cell % FleetRules.SIZE + 1}"
        val water = (0 until 36).first { c -> fleets[1].none { c in it } }
        await("their sea", { activity.texts() }) { "Your shot: tap their sea" in activity.texts() }
        activity.click(label(water))
        await("the miss", { activity.texts() }) { "Alice is aiming\u2026" in activity.texts() }
        // Out of turn: refused on the page.
        activity.click(label(fleets[1][0][0]))
        await("the refusal", { activity.texts() }) { "Not your turn" in activity.texts() }
        inStep(id)
        assertEquals(null, alice.games.play(id, "fire:${(0 until 36).first { c -> fleets[0].none { c in it } }}"))
        await("my shot", { activity.texts() }, 200) { "Your shot: tap their sea" in activity.texts() }
        for (cell in fleets[1].flatten()) {
            await("the cell ${label(cell)}", { activity.texts() }) { label(cell) in activity.texts() }
            activity.click(label(cell))
        }
        activity.awaitEnd(id)
        assertTrue("Ships sunk: yours 3, Alice's 0" in activity.texts())
    }

    @Test
    fun dotsAndBoxesFillsTheGrid() {
        val activity = openCo()
        activity.pairWithAlice()
        val id = activity.startGame("Dots and boxes")
        activity.playOut(id) { state, _ -> (0 until 24).first { it !in (state as DotsState).lines }.let { "line:$it" to "line $it" } }
    }

    @Test
    fun shapesIsPlayedTillNeitherCanMove() {
        val activity = openCo()
        activity.pairWithAlice()
        val id = activity.startGame("Shapes")
        assertEquals("That move isn't allowed", mine.play(id, "place:0"))
        activity.playOut(id) { state, seat ->
            ShapesRules.legalMoves(state as BoardState, seat).first().let { "place:$it" to "${'a' + it % ShapesRules.SIZE}${it / ShapesRules.SIZE + 1}" }
        }
    }

    @Test
    fun fourInARowIsPlayedToItsEnd() {
        val activity = openCo()
        activity.pairWithAlice()
        val id = activity.startGame("Four in a row")
        activity.playOut(id) { state, _ -> (0 until GridRules.COLUMNS).first { (state as GridState).cells[it] < 0 }.let { "drop:$it" to "\u2193${it + 1}" } }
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
