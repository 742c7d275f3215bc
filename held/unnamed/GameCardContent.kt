/*
 * Draws, for kind 0, a chat card for a game session: a header row with the game icon, a one-line
 * summary and End, New and Hide chips, then an invitation, declined or game-over panel, or the
 * board for the current state type. For kind 1 it draws a single Save button. The two constructors
 * fill the same shared fields with values of different types, and invoke casts them back according
 * to kind. In the card branch the snapshot is computed first and the result from it; both then
 * drive the accent colour, the summary text and which panel appears. Derived values and click
 * actions are rebuilt only when the values checked before them change, or when nothing has been
 * stored yet.
 */
package unnamed

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/** Composable content shared by the chat game card (kind 0) and a "Save" button (kind 1). */
class ContentLambda : Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch in invoke: 0 runs the card branch, and every other value, including the 1
     * set by the second constructor, runs the Save branch.
     */
    val kind: Byte
    /**
     * What first, second, third, fourth and fifth hold depends on kind. invoke casts them without
     * checking, so a field filled by the other constructor would throw ClassCastException.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val text: String
    /**
     * For kind 0 this goes only to the truth-or-dare and duel boards. For kind 1 it is the Save
     * button's enabled state and is also captured by its click action.
     */
    val flag: Boolean
    /**
     * Holds the controller for kind 0 but the detail String for kind 1.
     */
    val fourth: Any?
    val fifth: Any?
    val callback: Function<*>

    /**
     * Card variant: the modifier goes into third, the opponent name into text and onHide into
     * callback.
     */
    constructor(
        session: GameSession,
        palette: GamePalette,
        modifier: yp3,
        opponentName: String,
        flag: Boolean,
        controller: GameController,
        onNew: Function0<Unit>,
        onHide: Function0<Unit>,
    ) {
        kind = 0
        first = session
        second = palette
        third = modifier
        text = opponentName
        this.flag = flag
        fourth = controller
        fifth = onNew
        callback = onHide
    }

    /**
     * Save variant: fields are not filled in parameter order. thirdState goes to third, detail to
     * fourth and fourthState to fifth, and invoke reads them back with the same mapping.
     */
    constructor(
        firstState: ut3,
        secondState: ut3,
        thirdState: ut3,
        fourthState: ut3,
        text: String,
        detail: String,
        onSave: Function1<Any?, Unit>,
        enabled: Boolean,
    ) {
        kind = 1
        flag = enabled
        first = firstState
        second = secondState
        this.text = text
        third = thirdState
        fourth = detail
        fifth = fourthState
        callback = onSave
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each stored value below is compared by identity with this marker; a match means nothing
        // has been stored yet, which forces the value to be built.
        val empty = vt0.a
        when (kind.toInt()) {
            0 -> {
                val session = first as GameSession
                val palette = second as GamePalette
                val modifier = third as yp3
                val controller = fourth as GameController
                val onNew = fifth as Function0<Unit>
                val onHide = callback as Function0<Unit>
                val composer = p1 as u32
                val changed = p2 as Int
                // The card is built only when this check passes; otherwise just composer.X() runs.
                // The second argument is false exactly when the low two bits of changed equal 2,
                // for example changed 6.
                if (composer.U(changed and 1, (changed and 3) != 2)) {
                    val game = session.game()
                    val status = session.status
                    val moves = session.moves
                    val playerIndex = session.playerIndex
                    // Without a game the branch returns at once and draws nothing.
                    if (game == null) {
                        return Unit
                    }
                    val title = game.title
                    val revision = session.revision
                    // The snapshot is rebuilt only when moves or revision changed or nothing was
                    // stored. It must come first because the result below is computed from it.
                    val snapshotChanged = composer.f(moves) or composer.e(revision)
                    var rememberedSnapshot = composer.P()
                    if (snapshotChanged || rememberedSnapshot === empty) {
                        rememberedSnapshot = session.snapshot()
                        composer.m0(rememberedSnapshot)
                    }
                    val snapshot = rememberedSnapshot as GameSnapshot?
                    val endedBy = session.endedBy
                    val movesChanged = composer.f(moves)
                    // The result is rebuilt from the current snapshot when endedBy or moves
                    // changed or nothing was stored.
                    val resultChanged = composer.f(endedBy) or movesChanged
                    var rememberedResult = composer.P()
                    if (resultChanged || rememberedResult === empty) {
                        rememberedResult = session.result(snapshot)
                        composer.m0(rememberedResult)
                    }
                    val result = rememberedResult as GameResult?
                    val inProgress = status == GameStatus.Playing && result == null && snapshot != null
                    val state: Any? = if (snapshot != null) snapshot.state else null
                    val isTruthOrDare = state is TruthOrDareState
                    // Accent colour depends on the game and, for truth or dare, on the drawn card.
                    val accent: Long = if (isTruthOrDare) {
                        val card = (state as TruthOrDareState).card
                        // The card's first value names its kind; a null card or any other kind
                        // falls back to the first accent colour.
                        val cardKind: String? = if (card != null) card.first else null
                        if (cardKind == "dare") {
                            palette.dareColor
                        } else if (cardKind == "truth") {
                            palette.truthColor
                        } else {
                            palette.accentColors[0].a
                        }
                    } else if (state is TallyGameState) {
                        // Tally games reuse the truth colour and duel games use the second accent
                        // colour. Every other state, score games and a null state included, gets
                        // the dare colour.
                        palette.truthColor
                    } else if (state is DuelGameState) {
                        palette.accentColors[1].a
                    } else {
                        palette.dareColor
                    }
                    val shaped = h8.p(eh5.c(modifier, 1.0f), s45.b(20.0f))
                    // Both colour stops and the outline below are derived from accent, so the
                    // card's tint follows the accent chosen above.
                    val topColor = wp0.c(accent, 0.34f)
                    val bottomColor = wp0.c(wp0.b, 0.34f)
                    val cardModifier = ab4.h(
                        ly.H(
                            l9.n(
                                x8.X(shaped, lx4.r(listOf(wp0(topColor), wp0(bottomColor)))),
                                1.0f,
                                wp0.c(accent, 0.55f),
                                s45.b(20.0f),
                            ),
                            12.0f, 8.0f, 8.0f, 10.0f,
                        ),
                        v7.R(0.9f, 500.0f, null, 4),
                    )
                    // Opens the outer column with a fixed sequence: g0, then k(factory) when
                    // inserting or p0 otherwise, then policy, locals, key hash and modifier set
                    // through sb5, with sb5.C before the modifier. The row repeats the same
                    // sequence. Each opening is matched by a later composer.q(true): the row's
                    // after the Hide chip and the column's at the end.
                    val columnPolicy = oq0.a(wj.c, xi4.y, composer, 0)
                    val columnKeyHash = composer.T.hashCode()
                    val columnLocals = composer.l()
                    val columnModifier = h8.G(composer, cardModifier)
                    composer.g0()
                    val inserting = composer.S
                    val factory = yu2.d0
                    if (inserting) {
                        composer.k(factory)
                    } else {
                        composer.p0()
                    }
                    val setPolicy = xi4.E
                    sb5.H(composer, columnPolicy, setPolicy)
                    val setLocals = xi4.D
                    sb5.H(composer, columnLocals, setLocals)
                    val setKeyHash = xi4.F
                    sb5.H(composer, columnKeyHash, setKeyHash)
                    sb5.C(composer)
                    val setModifier = xi4.C
                    sb5.H(composer, columnModifier, setModifier)
                    val rowAlignment = xi4.w
                    val rowPolicy = c55.a(wj.a, rowAlignment, composer, 48)
                    val rowKeyHash = composer.T.hashCode()
                    val rowLocals = composer.l()
                    val base = vp3.b
                    val rowModifier = h8.G(composer, base)
                    composer.g0()
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.p0()
                    }
                    sb5.H(composer, rowPolicy, setPolicy)
                    sb5.H(composer, rowLocals, setLocals)
                    sb5.H(composer, rowKeyHash, setKeyHash)
                    sb5.C(composer)
                    sb5.H(composer, rowModifier, setModifier)
                    // The game icon at size 15 starts the row, followed by a 6-unit spacer.
                    zz5.b(game.icon, null, 0L, fd6.r(15), null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24576, 0, 262126)
                    sb5.b(composer, eh5.i(base, 6.0f))
                    val opponent = text
                    val none = ""
                    // Truth or dare shows the round one-based, so round 2 reads round 3 and round
                    // 0 shows nothing. Tally games show done counts only once round is above zero
                    // or hasStarted is true. Duel and score games always show both scores.
                    val detail: String = if (isTruthOrDare) {
                        var round = (state as TruthOrDareState).round
                        if (round > 0) {
                            round++
                            "round $round"
                        } else {
                            ""
                        }
                    } else if (state is TallyGameState) {
                        val counts = state.counts
                        if (state.round > 0 || state.hasStarted()) {
                            // The opponent is read at 1 - playerIndex, so playerIndex must be 0 or
                            // 1. With playerIndex 1 and counts 3 and 5, the text reads you've done
                            // 5, then the opponent name and 3.
                            val mine = counts[playerIndex]
                            val theirs = counts[1 - playerIndex]
                            "you've done $mine, $opponent $theirs"
                        } else {
                            ""
                        }
                    } else if (state is DuelGameState) {
                        val scores = state.scores
                        val mine = scores[playerIndex]
                        val theirs = scores[1 - playerIndex]
                        "you $mine \u00b7 $opponent $theirs"
                    } else if (state is ScoreGameState) {
                        val scores = state.scores
                        val mine = scores[playerIndex]
                        val theirs = scores[1 - playerIndex]
                        "you $mine \u00b7 $opponent $theirs"
                    } else {
                        ""
                    }
                    // The separator is added only for a non-empty detail: title Quiz with detail
                    // round 3 gives Quiz · round 3, and an empty detail gives just Quiz.
                    val summary = title + (if (detail.length != 0) " \u00b7 " + detail else none)
                    val baseStyle = (composer.j(c96.a) as a96).n
                    val summaryColor = wp0.c(wp0.c, 0.82f)
                    val weight = uz1.r
                    // The summary style starts from the base style with size 12 and weight uz1.r.
                    val style = v06.a(baseStyle, summaryColor, fd6.r(12), weight, null, null, 0L, 0, 0L, null, 16777208)
                    zz5.b(
                        summary, nv2(1.0f.coerceAtMost(Float.MAX_VALUE), true), 0L, 0L, null, 0L, null,
                        0L, 0, false, 1, 0, style, composer, 0, 24576, 114684,
                    )
                    // End appears only while the game runs. Each branch opens its own group key,
                    // and the shared composer.q(false) after the if closes whichever one was
                    // opened.
                    if (inProgress) {
                        composer.d0(-985288976)
                        // The End action is rebuilt only when controller or session changes;
                        // SessionAction with code 14 carries both.
                        val endChanged = composer.h(controller) or composer.h(session)
                        var onEnd = composer.P()
                        if (endChanged || onEnd === empty) {
                            onEnd = SessionAction(controller, session, 14.toByte())
                            composer.m0(onEnd)
                        }
                        GameWidgets.ChipButton("End", onEnd as Function0<Unit>, null, composer, 6, 4)
                    } else {
                        composer.d0(-479142015)
                    }
                    composer.q(false)
                    sb5.b(composer, eh5.i(base, 5.0f))
                    // New and Hide are always shown, each after a 5-unit spacer and with its
                    // description text as the third argument.
                    GameWidgets.ChipButton("New", onNew, "Pick another game", composer, 390, 0)
                    sb5.b(composer, eh5.i(base, 5.0f))
                    GameWidgets.ChipButton("Hide", onHide, "Hide the game; it stays in the chat", composer, 390, 0)
                    composer.q(true)
                    sb5.b(composer, eh5.i(base, 8.0f))
                    // Panels are chosen in order: Invited, then Declined, then any other game that
                    // is not running gets Game over, and only a running game gets a board. Player
                    // index 0 sees the waiting text; any other index sees the invitation.
                    if (status == GameStatus.Invited) {
                        composer.d0(1032557139)
                        GameWidgets.StatusPanel(
                            if (playerIndex == 0) "Waiting for $opponent to join\u2026" else "$opponent wants to play $title",
                            accent, h8.J(-44129276, SessionPanelContent(session, controller, 2.toByte()), composer), composer, 384,
                        )
                        composer.q(false)
                    } else if (status == GameStatus.Declined) {
                        composer.d0(1032568912)
                        // The declined panel's content runs onHide through CallbackContent.
                        GameWidgets.StatusPanel(
                            if (playerIndex == 0) "$opponent said not now" else "You said not now", accent,
                            h8.J(-472041939, CallbackContent(onHide, 0.toByte()), composer), composer, 384,
                        )
                        composer.q(false)
                    } else if (!inProgress) {
                        composer.d0(1032574582)
                        GameWidgets.StatusPanel(
                            "Game over", accent,
                            h8.J(873712268, SessionOverContent(controller, session, onHide, 1.toByte()), composer), composer, 390,
                        )
                        composer.q(false)
                    } else {
                        // The board is chosen by the snapshot's state type; only the truth-or-dare
                        // and duel boards receive flag.
                        val boardFlag = flag
                        if (isTruthOrDare) {
                            composer.d0(1032581888)
                            GameWidgets.TruthOrDareBoard(session, state as TruthOrDareState, opponent, boardFlag, accent, controller, composer, 0)
                            composer.q(false)
                        } else if (state is TallyGameState) {
                            composer.d0(1032585642)
                            // The game's config is cast to the type that matches the state; a
                            // mismatch throws.
                            GameWidgets.TallyGameBoard(session, state, game.config() as TallyGameConfig, opponent, accent, controller, composer, 0)
                            composer.q(false)
                        } else if (state is DuelGameState) {
                            composer.d0(1032589655)
                            GameWidgets.DuelGameBoard(session, state, game.config() as DuelGameConfig, opponent, boardFlag, accent, controller, composer, 0)
                            composer.q(false)
                        } else if (state is ScoreGameState) {
                            composer.d0(1032594160)
                            GameWidgets.ScoreGameBoard(session, state, opponent, accent, controller, composer, 0)
                            composer.q(false)
                        } else {
                            // An unknown state type opens and closes an empty group and draws
                            // nothing.
                            composer.d0(1945710789)
                            composer.q(false)
                        }
                    }
                    // Closes the outer column opened before the row.
                    composer.q(true)
                } else {
                    composer.X()
                }
            }
            else -> {
                // Save branch: the fields are read back with the mapping set by the second
                // constructor.
                val firstState = first as ut3
                val secondState = second as ut3
                val thirdState = third as ut3
                val detail = fourth as String
                val fourthState = fifth as ut3
                val onSave = callback as Function1<Any?, Unit>
                val composer = p1 as u32
                val changed = p2 as Int
                if (composer.U(changed and 1, (changed and 3) != 2)) {
                    val enabled = flag
                    // The click action captures all eight values, so it is rebuilt when any of
                    // them changed or nothing was stored; otherwise the stored SaveClickAction is
                    // reused.
                    val partChanged = composer.g(enabled) or composer.f(firstState) or composer.f(secondState)
                    val label = text
                    val anyChanged = partChanged or composer.f(label) or composer.f(thirdState) or composer.f(detail) or
                        composer.f(fourthState) or composer.f(onSave)
                    var onClick = composer.P()
                    if (anyChanged || onClick === empty) {
                        val action = SaveClickAction(firstState, secondState, thirdState, fourthState, label, detail, onSave, enabled)
                        composer.m0(action)
                        onClick = action
                    }
                    // The Save button gets the same enabled flag that its action captured.
                    GameWidgets.ActionButton("Save", onClick as Function0<Unit>, null, enabled, true, null, composer, 24582, 36)
                } else {
                    composer.X()
                }
            }
        }
        return Unit
    }
}
