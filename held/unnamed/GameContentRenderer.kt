/*
 * Draws one of four game or download UI pieces as a composable lambda. It takes a layout scope, a
 * composer and change flags, and the kind byte set at construction picks the piece. Kind 0 shows a
 * turn button or a hint, kind 1 shows round status lines, kind 2 shows a hint with a Send button,
 * and any other kind shows a progress indicator or a dot. The payload, scope and extra fields are
 * untyped, and invoke casts them to what the chosen branch expects, so the constructor arguments
 * must match the kind. Each branch may skip when the composer allows it, wraps each variant in its
 * own keyed group, and keeps click callbacks in remembered slots that are rebuilt only when their
 * inputs change.
 */
package unnamed

class GameContentRenderer : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Values 0, 1 and 2 have their own branches in invoke, and every other value, including the 3
     * set by the first constructor, falls to the progress branch.
     */
    @JvmField val kind: Byte
    /**
     * The meaning of payload, scope and extra depends on kind, and they are read only through
     * casts in invoke.
     */
    @JvmField val payload: Any?
    @JvmField val scope: Any?
    @JvmField val extra: Any?
    @JvmField val isGuesser: Boolean

    /**
     * Fixes kind 3 for the progress branch: payload is the rendering source, scope the download
     * progress and extra the indicator style, all of which may be null.
     */
    constructor(payload: Rendering?, scope: DownloadProgress2?, isGuesser: Boolean, extra: ProgressStyle?) {
        this.kind = 3
        this.payload = payload
        this.scope = scope
        this.isGuesser = isGuesser
        this.extra = extra
    }

    /**
     * A general constructor with no checks, so a kind 1 object needs a GameState2 payload and a
     * non-null Question extra, or the casts in invoke throw.
     */
    constructor(kind: Byte, payload: Any?, scope: Any?, extra: Any?, isGuesser: Boolean) {
        this.kind = kind
        this.payload = payload
        this.isGuesser = isGuesser
        this.scope = scope
        this.extra = extra
    }

    /**
     * Fixes kind 2 for the Send row: payload is the send function, scope the counter state and
     * extra the input state.
     */
    constructor(isGuesser: Boolean, payload: Function2<*, *, *>?, cb: CounterState?, ut: InputState?) {
        this.kind = 2
        this.isGuesser = isGuesser
        this.payload = payload
        this.scope = cb
        this.extra = ut
    }

    /**
     * p0 is the scope of the caller's layout, p1 the composer and p2 the change-flag bits supplied
     * by the caller.
     */
    override fun invoke(p0: Any?, p1: Any?, p2: Any?) {
        when (kind.toInt()) {
            // kind 0: action button for the pending turn, otherwise a hint line
            0x0000 -> {
                val cb = scope as GameCallbacks?
                val s = extra as GameSession?
                val ph = payload as TurnState
                val ctx = p0 as ModifierScope
                val comp = p1 as Composer2
                val flags = p2 as Int

                // Passes flag bit 0 and whether bits 0 and 4 differ from exactly 16: flags 0x10
                // gives (0, false) and flags 0x11 gives (1, true); when the answer is false, the
                // group's earlier output is kept.
                if (!comp.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    comp.skipToGroupEnd()
                } else if (ph.pending == null) {
                    if (isGuesser) {
                        comp.startGroup(-1276531566)
                        renderHint("Talk them into it below ↓", null, comp, 6, 2)
                        comp.endGroup(false)
                    } else {
                        comp.startGroup(-1276529568)
                        renderHint("Tap the lie · ask questions below first", null, comp, 6, 2)
                        comp.endGroup(false)
                    }
                } else {
                    comp.startGroup(-1276536374)
                    val correct = if (isGuesser) "Your turn to guess" else "Your turn to tell"
                    // The callback depends only on cb and s, so it is rebuilt when either instance
                    // changes or when the slot is still empty on first composition; otherwise the
                    // stored instance is reused.
                    var changed = comp.changedInstance(cb) or comp.changedInstance(s)
                    var rememberedValue = comp.rememberedValue()
                    if (changed || rememberedValue == CompositionSlots.EMPTY) {
                        rememberedValue = TurnActionCallback(cb, s, 13)
                        comp.updateRememberedValue(rememberedValue)
                    }
                    ActionButton.show(
                        correct,
                        rememberedValue as Function0<*>,
                        true,
                        false,
                        null,
                        comp, 384, 24
                    )
                    comp.endGroup(false)
                }
            }

            // kind 1: round status lines (solved, given up, own riddle or the other player's clues)
            0x0001 -> {
                val state = payload as GameState2
                // solved is a nullable Boolean, and the when below tests it first: true and false
                // each end the round view, and only null goes on to the role and clue checks.
                val solved = state.solved
                val guesserName = scope as String?
                val q = extra as Question
                val col = p0 as WeightFactory
                val comp = p1 as Composer2
                val flags = p2 as Int

                if (!comp.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    comp.skipToGroupEnd()
                } else {
                    val guesses = state.guesses
                    val clues = state.clues
                    when {
                        // Each finished branch closes its group and returns at once, so no later
                        // case can draw on top of it.
                        solved == true -> {
                            comp.startGroup(1389294126)
                            val title = if (isGuesser) "$guesserName got it! +1 each" else "You got it! +1 each"
                            renderUpperTitle(title, comp, 0)
                            val label = "🎉 ${q.detail}"
                            renderLabel(label, 17, comp, 48, 0)
                            comp.endGroup(false)
                            return
                        }

                        solved == false -> {
                            comp.startGroup(1389433099)
                            val title = if (isGuesser) "$guesserName gave up" else "It was"
                            renderUpperTitle(title, comp, 0)
                            renderLabel(q.detail, 17, comp, 48, 0)
                            comp.endGroup(false)
                            return
                        }

                        // An unsolved round seen by the guesser side shows its own riddle, the
                        // answer detail and any clues given so far.
                        isGuesser -> {
                            comp.startGroup(1389537786)
                            val title = "Your riddle · ${q.text}"
                            renderUpperTitle(title, comp, 0)
                            renderLabel(q.detail, 18, comp, 48, 0)
                            // Both arms open a group under a different key, and the next line
                            // closes whichever one opened, so start and end calls stay balanced in
                            // both cases.
                            if (clues.isNotEmpty()) {
                                comp.startGroup(1389672853)
                                ComposeSpacing.space(comp, LayoutModifiers.padding(EmptyModifier.INSTANCE, 4.0f))
                                // Clues are joined with two spaces, so ["red", "round"] becomes
                                // "red  round".
                                val joined = clues.joinToString("  ")
                                renderLabel(joined, 22, comp, 48, 0)
                            } else comp.startGroup(1389738201)
                            comp.endGroup(false)
                            comp.endGroup(false)
                            return
                        }

                        // The other player has sent no clues yet, so only a waiting title is
                        // drawn.
                        clues.isEmpty() -> {
                            comp.startGroup(599021168)
                            val title = "$guesserName is thinking of a clue…"
                            renderUpperTitle(title, comp, 0)
                            comp.endGroup(false)
                            return
                        }

                        else -> {
                            comp.startGroup(1389853056)
                            val title = "$guesserName's clue · ${q.text}"
                            renderUpperTitle(title, comp, 0)
                            ComposeSpacing.space(comp, LayoutModifiers.padding(EmptyModifier.INSTANCE, 2.0f))
                            val joined = clues.joinToString("  ")
                            renderLabel(joined, 26, comp, 48, 0)
                            // Only the most recent guess is echoed: guesses ["cat", "dog"] produce
                            // "Not dog…".
                            if (guesses.isNotEmpty()) {
                                comp.startGroup(599029577)
                                renderHint("Not ${guesses.last()}…", null, comp, 0, 2)
                            } else comp.startGroup(1390078457)
                            comp.endGroup(false)
                            comp.endGroup(false)
                        }
                    }
                }
            }

            // kind 2: hint line and "Send" button
            0x0002 -> {
                val cb = scope as CounterState
                val ut = extra as InputState?
                val fn = payload as Function2<*, *, *>?
                val ctx = p0 as ModifierScope
                val comp = p1 as Composer2
                var flags = p2 as Int

                // Record whether the scope changed when the caller left it undecided
                if ((flags and 6) == 0) {
                    flags = flags or (if (comp.changed(ctx)) 4 else 2)
                }
                if (!comp.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    comp.skipToGroupEnd()
                } else {
                    // A negative count selects the tap hint, and any other count selects the ready
                    // text.
                    val hint = if (cb.count() < 0) "Tap 🤥 beside the lie" else "Ready when you are"
                    renderHint(hint, ModifierScope.weight(ctx, 1.0f), comp, 0, 0)
                    val ug = isGuesser
                    // The Send callback captures all four inputs, so a change in any one of them
                    // replaces the remembered instance.
                    var changed = comp.changed(ug) or comp.changed(fn) or comp.changed(cb) or comp.changed(ut)
                    var rememberedValue = comp.rememberedValue()
                    if (changed || rememberedValue == CompositionSlots.EMPTY) {
                        rememberedValue = SendAction(0, fn, cb, ut, ug)
                        comp.updateRememberedValue(rememberedValue)
                    }
                    // The role flag ug is passed straight through as the button's fourth argument.
                    ActionButton.show(
                        "Send",
                        rememberedValue as Function0<*>,
                        true,
                        ug,
                        null,
                        comp, 390, 16
                    )
                }
            }

            // kind 3: progress indicator, or a plain dot when there is no progress source
            else -> {
                val ta = payload as Rendering?
                val ph = scope as DownloadProgress2?
                val ua = extra as ProgressStyle?
                val ctx = p0 as ProgressScope
                val comp = p1 as Composer2
                val flags = p2 as Int

                if (!comp.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    comp.skipToGroupEnd()
                } else {
                    // A non-null rendering source wins. Otherwise the fraction is downloaded over
                    // total, so 512 of 2048 gives 0.25, and a total of 0 or less gives null
                    // instead of dividing.
                    val dlFrac: Float? = if (ta != null) {
                        ta.progress
                    } else if (ph != null) {
                        val total = ph.total
                        if (total > 0L) ph.downloaded.toFloat() / total else null
                    } else {
                        null
                    }
                    // With neither source there is no progress to show, so a dot is drawn whose
                    // colour follows the role first and the Indeterminate style second.
                    if (ta == null && ph == null) {
                        comp.startGroup(1050466509)
                        IndicatorDot.show(
                            if (isGuesser) Colors.withAlpha(Colors.ACCENT, 0.88f) else if (ua is Indeterminate) warningColor(
                                0xFFFFB4AB
                            ) else Colors.FOREGROUND,
                            LayoutModifiers.padding(EmptyModifier.INSTANCE, 21.0f),
                            comp,
                            48
                        )
                        comp.endGroup(false)
                    } else {
                        comp.startGroup(1049937618)
                        // A positive fraction draws a determinate bar, while null, 0 or a negative
                        // value draws the indeterminate spinner; NaN passes this test because NaN
                        // <= 0 is false.
                        if (dlFrac != null && !(dlFrac <= 0.0f)) {
                            comp.startGroup(1050189617)
                            val color = Colors.FOREGROUND
                            // The track uses the same foreground colour at 25% alpha.
                            val color2 = Colors.withAlpha(color, 0.25f)
                            val padding = LayoutModifiers.padding(EmptyModifier.INSTANCE, 16.0f)
                            // The progress lambda is remembered and recreated only when dlFrac
                            // changes, so a steady fraction reuses the same instance.
                            val changed = comp.changed(dlFrac)
                            var rememberedValue = comp.rememberedValue()
                            if (changed || rememberedValue == CompositionSlots.EMPTY) {
                                rememberedValue = ProgressColorAction(dlFrac, 3)
                                comp.updateRememberedValue(rememberedValue)
                            }
                            ProgressIndicators.determinate(
                                rememberedValue as Function0<*>,
                                padding,
                                color,
                                2.0f,
                                color2,
                                0,
                                0.0f,
                                comp,
                                28080, 96
                            )
                            comp.endGroup(false)
                        } else {
                            comp.startGroup(1050022372)
                            val color = Colors.FOREGROUND
                            ProgressIndicators.indeterminate(
                                LayoutModifiers.padding(EmptyModifier.INSTANCE, 16.0f),
                                color, 2.0f, 0L, 0, 0.0f,
                                comp, 438, 56
                            )
                            comp.endGroup(false)
                        }
                        // Closes the group opened for the non-dot case, after the inner
                        // determinate or indeterminate group has already ended.
                        comp.endGroup(false)
                    }
                }
            }
        }
    }
}
