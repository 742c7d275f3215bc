// SuspendFunction is internal to the standard library; the marker is needed so this reference is recognised as a suspend function.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendFunction
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference shared by several receivers; [kind] selects which member it stands for.
 */
class FunctionRefAdapter : FunctionReferenceImpl, Function1<Any?, Any?>, SuspendFunction {

    /**
     * Every constructor sets kind once, and it chooses two things: the branch that invoke runs,
     * and, through the companion helpers, the owner, name and descriptor handed to
     * FunctionReferenceImpl.
     */
    val kind: Byte

    companion object {
        /**
         * Maps kind to the owner class reported for the reference: 15, 16 and 17 map to
         * ChannelGate, 11 to ModelDownloader2, 18 to YoutubeRadioViewModel, and any other value to
         * PlayerViewModel.
         */
        private fun ownerOf(kind: Byte): Class<*> = when (kind) {
            in 15..17 -> ChannelGate::class.java
            11.toByte() -> ModelDownloader2::class.java
            18.toByte() -> YoutubeRadioViewModel::class.java
            else -> PlayerViewModel::class.java
        }

        /**
         * Gives the member name used by the two-argument constructor; any kind not listed, such as
         * 4, falls through to onRotationPeriod.
         */
        private fun nameOf(kind: Byte): String = when (kind) {
            5.toByte() -> "onRotationDepth"
            6.toByte() -> "onUnpluggedEnsemble"
            11.toByte() -> "targetFile"
            15.toByte() -> "setAutoDownload"
            16.toByte() -> "setWifiOnly"
            17.toByte() -> "setAutoInstall"
            18.toByte() -> "setName"
            else -> "onRotationPeriod"
        }

        /**
         * Returns the JVM method descriptor that pairs with nameOf for the same kind: parameter
         * types in parentheses, then the return type, with V for void. For example, kind 5 gives
         * (F)V, which takes one float and returns nothing.
         */
        private fun signatureOf(kind: Byte): String = when (kind) {
            5.toByte() -> "onRotationDepth(F)V"
            6.toByte() -> "onUnpluggedEnsemble(I)V"
            11.toByte() -> "targetFile(Lcom/garmetix/playback/models/ModelManifest\$ModelFile;)Ljava/io/File;"
            15.toByte() -> "setAutoDownload(Z)V"
            16.toByte() -> "setWifiOnly(Z)V"
            17.toByte() -> "setAutoInstall(Z)V"
            18.toByte() -> "setName(Ljava/lang/String;)V"
            else -> "onRotationPeriod(F)V"
        }

        /**
         * Only the PlaybackViewModel constructor uses this; kinds 8, 9 and 10 are named, and every
         * other kind, such as 7, reports resignGame.
         */
        private fun gameActionName(kind: Byte): String = when (kind) {
            8.toByte() -> "rematch"
            9.toByte() -> "acceptGame"
            10.toByte() -> "declineGame"
            else -> "resignGame"
        }

        /**
         * Every game action descriptor takes one String and returns void, which matches invoke
         * casting p1 to String in branches 7 to 10.
         */
        private fun gameActionSignature(kind: Byte): String = when (kind) {
            8.toByte() -> "rematch(Ljava/lang/String;)V"
            9.toByte() -> "acceptGame(Ljava/lang/String;)V"
            10.toByte() -> "declineGame(Ljava/lang/String;)V"
            else -> "resignGame(Ljava/lang/String;)V"
        }

        /**
         * Only the PlayerViewModel constructor uses this; kinds 1 to 3 are named, and any other
         * kind, such as 0, reports onSmartOrder.
         */
        private fun playerActionName(kind: Byte): String = when (kind) {
            1.toByte() -> "onRadioStyle"
            2.toByte() -> "onSelectRadioEngine"
            3.toByte() -> "onSelectNewsEngine"
            else -> "onSmartOrder"
        }

        private fun playerActionSignature(kind: Byte): String = when (kind) {
            1.toByte() -> "onRadioStyle(Lcom/garmetix/playback/OfflineRadioHost\$Style;)V"
            2.toByte() -> "onSelectRadioEngine(Ljava/lang/String;)V"
            3.toByte() -> "onSelectNewsEngine(Ljava/lang/String;)V"
            else -> "onSmartOrder(Z)V"
        }
    }

    /**
     * Needed because branch 13 casts p1 to Continuation<Any?> and branch 14 casts it to a generic
     * Function1, and neither cast can be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Each branch casts receiver and p1 to the types its kind expects, so a mismatched
        // argument throws ClassCastException. Branch 11 returns a File and branch 12 returns a
        // String. Branch 13 may return the suspension marker. The other branches return Unit.
        when (kind) {
            0.toByte() -> {
                val smartOrder = p1 as Boolean
                PlaybackOptions.update((receiver as PlayerViewModel).playbackOptions, false, smartOrder, 1)
                return kotlin.Unit
            }
            1.toByte() -> {
                val style = p1 as RadioStyle
                val radioHost = (receiver as PlayerViewModel).radioHost
                // The style change is posted to radioHost rather than applied here. Branches 2 and
                // 3 post the same RadioHostCommand type and differ only in its first argument, 0
                // or 1.
                radioHost.post(RadioHostTask(radioHost, style, 6.toByte()))
                return kotlin.Unit
            }
            2.toByte() -> {
                val engine = p1 as String
                val radioHost = (receiver as PlayerViewModel).radioHost
                radioHost.post(RadioHostCommand(0.toByte(), radioHost, engine))
                return kotlin.Unit
            }
            3.toByte() -> {
                val engine = p1 as String
                val radioHost = (receiver as PlayerViewModel).radioHost
                radioHost.post(RadioHostCommand(1.toByte(), radioHost, engine))
                return kotlin.Unit
            }
            4.toByte() -> {
                val period = (p1 as Number).toFloat()
                val rotation = (receiver as PlayerViewModel).rotation
                // A non-finite period such as NaN or infinity is dropped with no update. A finite
                // one is clamped to 4..30, so 45 becomes 30 and 2 becomes 4.
                if (period.isFinite()) {
                    rotation.update(RotationState.copyOf(rotation.state.value, false, 0.0f, period.coerceIn(4.0f, 30.0f), 3))
                }
                return kotlin.Unit
            }
            5.toByte() -> {
                val depth = (p1 as Number).toFloat()
                val rotation = (receiver as PlayerViewModel).rotation
                if (depth.isFinite()) {
                    // The depth is clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
                    // Non-finite input leaves the rotation state unchanged.
                    rotation.update(RotationState.copyOf(rotation.state.value, false, depth.coerceIn(0.0f, 1.0f), 0.0f, 5))
                }
                return kotlin.Unit
            }
            6.toByte() -> {
                val index = (p1 as Number).toInt()
                val viewModel = receiver as PlayerViewModel
                val settings = viewModel.ensembleSettings
                // Choosing the index that is already current is a no-op, so nothing is rewritten
                // and no callback fires.
                if (index != settings.ensembleIndex.value) {
                    // getOrNull returns null for an out-of-range index such as -1 or entries.size.
                    // That skips the save, but needsRestart is still checked. A valid pick updates
                    // the preference first and then the in-memory ensemble and index.
                    val ensemble = Ensemble.entries.getOrNull(index)
                    if (ensemble != null) {
                        settings.prefs.edit().putString("ensemble", ensemble.name).apply()
                        settings.ensemble.value = ensemble
                        settings.ensembleIndex.value = index
                    }
                    if (settings.needsRestart()) {
                        viewModel.onEnsembleChanged?.invoke()
                    }
                }
                return kotlin.Unit
            }
            7.toByte() -> {
                val id = p1 as String
                val games = (receiver as PlaybackViewModel).app.games
                // Only a game found in Playing status is resigned; a missing id or any other
                // status does nothing. The stored copy is marked Over before the resign action is
                // sent.
                val game = games.findGame(id)?.takeIf { it.status == GameStatus.Playing }
                if (game != null) {
                    games.saveGame(Game.copyOf(game, GameStatus.Over, null, System.currentTimeMillis(), game.side, 223))
                    games.sendAction(game, "resign")
                }
                return kotlin.Unit
            }
            8.toByte() -> {
                val id = p1 as String
                val games = (receiver as PlaybackViewModel).app.games
                val game = games.findGame(id)
                if (game != null) {
                    // A rematch needs both a found game and a non-null rematchSetup; if either is
                    // missing, nothing happens.
                    val setup = game.rematchSetup()
                    if (setup != null) {
                        games.startRematch(setup, game.opponent)
                    }
                }
                return kotlin.Unit
            }
            9.toByte() -> {
                val id = p1 as String
                val games = (receiver as PlaybackViewModel).app.games
                // Accepting requires Invited status and side equal to 1. Declining, in branch 10,
                // only requires Invited.
                val game = games.findGame(id)?.takeIf { it.status == GameStatus.Invited && it.side == 1 }
                if (game != null) {
                    games.saveGame(Game.copyOf(game, GameStatus.Playing, null, System.currentTimeMillis(), null, 735))
                    games.sendAction(game, "accept")
                }
                return kotlin.Unit
            }
            10.toByte() -> {
                val id = p1 as String
                val games = (receiver as PlaybackViewModel).app.games
                val game = games.findGame(id)?.takeIf { it.status == GameStatus.Invited }
                if (game != null) {
                    games.saveGame(Game.copyOf(game, GameStatus.Declined, null, System.currentTimeMillis(), null, 735))
                    games.sendAction(game, "decline")
                }
                return kotlin.Unit
            }
            11.toByte() -> {
                return (receiver as ModelDownloader2).targetFile(p1 as ModelFile)
            }
            12.toByte() -> {
                // Each replacement pair is applied in order to every occurrence, so later pairs
                // see the output of earlier ones. If the result still starts with ey, those two
                // letters become iy. The pattern is then replaced by its first group, and a result
                // longer than 2 that ends in y gets i instead, so babi comes from baby while my
                // stays my.
                var s = p1 as String
                for ((from, to) in TextNormalizer.replacements) {
                    s = s.replace(from, to)
                }
                val respelled = if (s.startsWith("ey")) "iy" + s.drop(2) else s
                val orth = TextNormalizer.pattern.replace(respelled, "$1")
                return if (orth.length > 2 && orth.endsWith("y")) orth.dropLast(1) + "i" else orth
            }
            13.toByte() -> {
                // Runs the suspend member directly with the caller's continuation.
                val load: suspend () -> Any? = (receiver as AsyncLoader)::load
                // The result is either the value load produced without suspending or
                // COROUTINE_SUSPENDED. In the second case the value arrives later by resuming p1,
                // which is why the class is marked SuspendFunction.
                return load.startCoroutineUninterceptedOrReturn(p1 as Continuation<Any?>)
            }
            // The listener is added to the holder's listeners and nothing here removes it.
            14.toByte() -> {
                (receiver as ListenerHolder).listeners.addListener(p1 as Function1<PowerConnectionListener.ConnectivityInfo, Unit>)
                return kotlin.Unit
            }
            // Branches 15 to 17 each write one boolean preference with apply and then call
            // ChannelGate.state on the same gate. apply updates the in-memory preferences at once,
            // so the call comes after the new value is stored.
            15.toByte() -> {
                (receiver as ChannelGate).prefs.edit().putBoolean("auto_download", p1 as Boolean).apply(); ChannelGate.state(receiver as ChannelGate); return kotlin.Unit
            }
            16.toByte() -> {
                (receiver as ChannelGate).prefs.edit().putBoolean("wifi_only", p1 as Boolean).apply(); ChannelGate.state(receiver as ChannelGate); return kotlin.Unit
            }
            // Any kind not matched above, including 18, reaches the last branch, which keeps at
            // most the first 80 characters of the name; a 100-character input stores 80.
            17.toByte() -> {
                (receiver as ChannelGate).prefs.edit().putBoolean("auto_install", p1 as Boolean).apply(); ChannelGate.state(receiver as ChannelGate); return kotlin.Unit
            }
            else -> {
                (receiver as YoutubeRadioViewModel).nameInput.value = (p1 as String).take(80); return kotlin.Unit
            }
        }
    }

    /**
     * Owner, name and descriptor all come from the companion lookups by kind, with arity fixed at
     * 1 and flags at 0.
     */
    constructor(kind: Byte, receiver: Any?) : super(
        1, receiver, ownerOf(kind), nameOf(kind), signatureOf(kind), 0
    ) {
        this.kind = kind
    }

    /**
     * Every piece of metadata is passed in explicitly, and nothing checks that it agrees with
     * kind.
     */
    constructor(arity: Int, receiver: Any?, owner: Class<*>, name: String,
                signature: String, flags: Int, kind: Byte) : super(
        arity, receiver, owner, name, signature, flags
    ) {
        this.kind = kind
    }

    /**
     * The owner is fixed to PlaybackViewModel, and the name and descriptor come from the
     * game-action lookups.
     */
    constructor(receiver: PlaybackViewModel, kind: Byte) : super(
        1, receiver, PlaybackViewModel::class.java, gameActionName(kind), gameActionSignature(kind), 0
    ) {
        this.kind = kind
    }

    /**
     * The owner is fixed to PlayerViewModel, and the name and descriptor come from the
     * player-action lookups.
     */
    constructor(receiver: PlayerViewModel, kind: Byte) : super(
        1, receiver, PlayerViewModel::class.java, playerActionName(kind), playerActionSignature(kind), 0
    ) {
        this.kind = kind
    }
}
