/*
 * Renders a game card as one composition group: a padded column on the theme backdrop holding a
 * header row, a weighted board area and a footer row of actions. The constructor only captures the
 * game, theme, session, turn flag, texts and callbacks, and invoke reads them on every run to
 * build nodes, so different values need a new instance. Each layout node is opened with
 * startReusableNode, given its measure policy, locals, key hash and modifier in that order, and
 * closed by a matching end(true). Callbacks handed to boards and buttons are kept in remembered
 * slots and rebuilt only when actions or the session changes.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

/**
 * Called with the composer and a change bitmask; it always returns Unit.
 */
public final class GameStatusPanel implements Function2 {
    /**
     * Base of the outer column; the backdrop brush is applied to it first, then textStyle is used
     * as the padding value.
     */
    public final ContentPadding modifier;
    public final GameTheme palette;
    public final TextStyleSpec textStyle;
    /**
     * Supplies the title, description and mode, and its ordinal picks which board is drawn.
     */
    public final PlayerRef game;
    public final boolean playerIsBigger;
    /**
     * Run by the size toggle whichever label it shows.
     */
    public final Function0 onSmaller;
    public final Function0 onClose;
    public final String statusText;
    /**
     * When null, no board is drawn; the header and footer are drawn either way.
     */
    public final ChainNode selectedPiece;
    /**
     * Read for status and role in the footer even when no board is shown, so it must be non-null.
     */
    public final GameSession boardState;
    /**
     * Passed to every board, and in the footer it decides whether the end-game button appears.
     */
    public final boolean isPlayerTurn;
    /**
     * Captured by every board and footer callback; a different instance makes those remembered
     * callbacks rebuild.
     */
    public final GameCallbacks actions;
    /**
     * Only boards for ordinals 3 to 9, 13, 14 and 16 receive this text.
     */
    public final String chatText;
    public final Function0 onNewGame;

    /**
     * Stores each argument as given, with no checks.
     */
    public GameStatusPanel(ContentPadding modifier, GameTheme palette, TextStyleSpec textStyle, PlayerRef game, boolean playerIsBigger, Function0 onSmaller, Function0 onClose, String statusText, ChainNode selectedPiece, GameSession boardState, boolean isPlayerTurn, GameCallbacks actions, String chatText, Function0 onNewGame) {
        this.modifier = modifier;
        this.palette = palette;
        this.textStyle = textStyle;
        this.game = game;
        this.playerIsBigger = playerIsBigger;
        this.onSmaller = onSmaller;
        this.onClose = onClose;
        this.statusText = statusText;
        this.selectedPiece = selectedPiece;
        this.boardState = boardState;
        this.isPlayerTurn = isPlayerTurn;
        this.actions = actions;
        this.chatText = chatText;
        this.onNewGame = onNewGame;
    }

    /**
     * p1 must be the composer and p2 the integer change mask, or the casts throw.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changes = (Integer) p2;
        // The second argument is false only when the low two bits of changes are binary 10; if the
        // composer then reports nothing to do, the else branch skips the whole group.
        if (composer.shouldExecute(changes & 1, (changes & 3) != 2)) {
            GameTheme gameTheme = this.palette;
            BrushFactory backdrop = gameTheme.backdrop;
            // Card background: theme backdrop, then the given padding
            ContentPadding panelModifier = Log2.padding(DylaUiUtils.background(this.modifier, backdrop), this.textStyle);
            HorizontalAlignment startAlignment = Arrangement2.startAlignment;
            VerticalArrangement top = LayoutArrangements.top;
            // Column stacks its children top to bottom, aligned to the start edge.
            ColumnMeasurePolicy columnPolicy = ColumnLayout.columnMeasurePolicy(top, startAlignment, composer, 0);
            // Key hash, current locals and materialized modifier are read before the node starts,
            // then written into it below.
            int columnKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap columnLocals = composer.currentLocals();
            ContentPadding columnModifier = Animations.materialize(composer, panelModifier);
            UiNodeFactory.companion.getClass();
            composer.startReusableNode();
            NodeConstructor nodeConstructor = LayoutNodeHolder.nodeConstructor;
            // On first composition a new node is created; on later runs the node made before is
            // reused.
            if (composer.inserting) {
                composer.createNode(nodeConstructor);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = Arrangement2.setMeasurePolicy;
            // The same setter order (measure policy, locals, key hash, modifier) repeats for the
            // header, info, board and footer nodes; only this outer node also calls commitKeyHash.
            Updater.set(composer, columnPolicy, setMeasurePolicy);
            NodeSetter setLocalMap = Arrangement2.setLocalMap;
            Updater.set(composer, columnLocals, setLocalMap);
            Integer boxedKeyHash = columnKeyHash;
            NodeSetter setCompositeKeyHash = Arrangement2.setCompositeKeyHash;
            Updater.set(composer, boxedKeyHash, setCompositeKeyHash);
            Updater.commitKeyHash(composer);
            NodeSetter setModifier = Arrangement2.setModifier;
            Updater.set(composer, columnModifier, setModifier);

            // Header row: title, description with animated status, size toggle and close
            VerticalAlignment centerVertically = Arrangement2.centerVertically;
            // Row lays children side by side from the start edge, centred vertically.
            RowMeasurePolicy headerPolicy = RowLayout.rowMeasurePolicy(LayoutArrangements.start, centerVertically, composer, 48);
            int headerKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap headerLocals = composer.currentLocals();
            EmptyModifier base = EmptyModifier.INSTANCE;
            ContentPadding headerModifier = Animations.materialize(composer, base);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeConstructor);
            } else {
                composer.useNode();
            }
            Updater.set(composer, headerPolicy, setMeasurePolicy);
            Updater.set(composer, headerLocals, setLocalMap);
            KeyHashUpdater.update(headerKeyHash, composer, setCompositeKeyHash, composer);
            Updater.set(composer, headerModifier, setModifier);
            PlayerRef game = this.game;
            // Game title at 20 sp, in the default style.
            TextComposable.text(game.title, null, 0L, FontStateHelper.sp(20), null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24576, 0, 262126);
            // 8-wide gap between the title and the info column.
            Updater.spacer(composer, LayoutModifiers.width(base, 8.0F));
            if (!(1.0F > 0.0)) {
                WeightChecks.fail("invalid weight; must be greater than zero");
            }
            // coerceAtMost caps the weight at Float.MAX_VALUE, so 1 stays 1; this column is the
            // only weighted child of the header row.
            WeightModifier infoWeight = new WeightModifier(RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true);
            ColumnMeasurePolicy infoPolicy = ColumnLayout.columnMeasurePolicy(top, startAlignment, composer, 0);
            int infoKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap infoLocals = composer.currentLocals();
            ContentPadding infoModifier = Animations.materialize(composer, infoWeight);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeConstructor);
            } else {
                composer.useNode();
            }
            Updater.set(composer, infoPolicy, setMeasurePolicy);
            Updater.set(composer, infoLocals, setLocalMap);
            KeyHashUpdater.update(infoKeyHash, composer, setCompositeKeyHash, composer);
            Updater.set(composer, infoModifier, setModifier);
            String description = game.description;
            CompositionLocalKey localTypography = TypographyLocals.localTypography;
            // Description uses the typography's title style, recoloured with subtitleColor, at 15
            // sp and strong weight.
            TextStyleValue titleStyle = ((Typography) composer.consume(localTypography)).titleStyle;
            long subtitleColor = gameTheme.subtitleColor;
            FontWeightValue strong = FontWeightValue.strong;
            TextComposable.text(description, null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0,
                    TextStyleValue.copyWith(titleStyle, subtitleColor, FontStateHelper.sp(15), strong, null, null, 0L, 0, 0L, null, 16777208), composer, 0, 24576, 114686);
            // The transition is built only when the slot is still empty and is never replaced
            // afterwards, because no input is checked for change.
            Object transitionSpec = composer.rememberedValue();
            Arrangement2 empty = ComposerSentinels.EMPTY;
            if (transitionSpec == empty) {
                transitionSpec = new ValueMapper2((byte) 8);
                composer.updateRememberedValue(transitionSpec);
            }
            Function1 transition = (Function1) transitionSpec;
            // Status content is drawn with the theme and wrapped under a fixed key so it keeps its
            // identity across runs.
            ComposableBlock statusContent = Animations.composableLambda(1809075336, new ThemedSlot(gameTheme, (byte) 2), composer);
            // Each statusText value goes to animatedContent with the remembered transition, under
            // the label gameStatus.
            MediaUtil.animatedContent(this.statusText, null, transition, null, "gameStatus", null, statusContent, composer, 1597824, 42);
            // Closes the info column; the size toggle and close button that follow sit directly in
            // the header row.
            composer.end(true);
            boolean bigger = this.playerIsBigger;
            // Reads Smaller when playerIsBigger is true and Bigger when it is false.
            String sizeLabel = bigger ? "Smaller" : "Bigger";
            boolean biggerChanged = composer.changedFlag(bigger);
            Object semanticsValue = composer.rememberedValue();
            // Rebuilt when bigger flips, for example from false to true, or when the slot is still
            // empty.
            if (biggerChanged || semanticsValue == empty) {
                semanticsValue = new SemanticsSetter((byte) 2, bigger);
                composer.updateRememberedValue(semanticsValue);
            }
            ContentPadding sizeModifier = SemanticsModifiers.semantics(base, false, (Function1) semanticsValue);
            ActionButton.button(sizeLabel, this.onSmaller, false, false, sizeModifier, composer, 0, 12);
            // 6-wide gap between the size toggle and the close button.
            Updater.spacer(composer, LayoutModifiers.width(base, 6.0F));
            ActionButton.button("Close", this.onClose, false, false, null, composer, 6, 28);
            // Closes the header row; a 10-high gap then separates it from the board area.
            composer.end(true);
            Updater.spacer(composer, LayoutModifiers.height(base, 10.0F));

            // Board area: one board per game mode, or a hint for modes played in the chat
            ContentPadding boardModifier = LayoutModifiers.fillMax(new WeightModifier(RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true), 1.0F);
            LayoutPolicy boxPolicy = BoxLayout.boxMeasurePolicy(Arrangement2.topStartAlignment, false);
            int boxKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap boxLocals = composer.currentLocals();
            ContentPadding boxModifier = Animations.materialize(composer, boardModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeConstructor);
            } else {
                composer.useNode();
            }
            Updater.set(composer, boxPolicy, setMeasurePolicy);
            Updater.set(composer, boxLocals, setLocalMap);
            KeyHashUpdater.update(boxKeyHash, composer, setCompositeKeyHash, composer);
            Updater.set(composer, boxModifier, setModifier);
            ChainNode selectedPiece = this.selectedPiece;
            GameSession session = this.boardState;
            boolean playerTurn = this.isPlayerTurn;
            GameCallbacks actions = this.actions;
            // The outer replace group wraps the whole switch, and each case opens its own group
            // inside it.
            if (selectedPiece != null) {
                composer.startReplaceGroup(-98750559);
                // Cases 0 to 8 each get their own board, 9 and 14 share one, 13 and 16 share one,
                // and any other ordinal, such as 10, 11, 12 or 15, shows the chat hint.
                int ordinal = game.ordinal();
                String chatText = this.chatText;
                switch (ordinal) {
                    case 0: {
                        composer.startReplaceGroup(-1111564118);
                        // Bitwise | runs both change checks even when the first is true, so they
                        // always run in the same order; the callback is rebuilt if actions is
                        // another instance or session changed.
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            // Tags do not follow the ordinals: ordinals 0 to 2 use 0 to 2,
                            // ordinals 3 to 7 use 6 to 10, 8 uses 3, 9 and 14 use 4, 13 and 16 use
                            // 5, so case and tag must change together.
                            onMove = new ValueCallback(actions, session, (byte) 0);
                            composer.updateRememberedValue(onMove);
                        }
                        GameUiKt.boardForMode0(session, selectedPiece, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 1: {
                        composer.startReplaceGroup(-1111560589);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 1);
                            composer.updateRememberedValue(onMove);
                        }
                        GameUiKt.boardForMode1(session, selectedPiece, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 2: {
                        composer.startReplaceGroup(-1111557011);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 2);
                            composer.updateRememberedValue(onMove);
                        }
                        GameUiKt.boardForMode2(session, selectedPiece, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 3: {
                        composer.startReplaceGroup(-1111539753);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 6);
                            composer.updateRememberedValue(onMove);
                        }
                        // From ordinal 3 on, the boards also receive chatText.
                        GameTurns.boardForMode3(session, selectedPiece, chatText, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 4: {
                        composer.startReplaceGroup(-1111536076);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 7);
                            composer.updateRememberedValue(onMove);
                        }
                        GameTurns.boardForMode4(session, selectedPiece, chatText, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 5: {
                        composer.startReplaceGroup(-1111532295);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 8);
                            composer.updateRememberedValue(onMove);
                        }
                        GameTurns.boardForMode5(session, selectedPiece, chatText, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 6: {
                        composer.startReplaceGroup(-1111528490);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 9);
                            composer.updateRememberedValue(onMove);
                        }
                        GameTurns.boardForMode6(session, selectedPiece, chatText, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 7: {
                        composer.startReplaceGroup(-1111524877);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 10);
                            composer.updateRememberedValue(onMove);
                        }
                        GameTurns.boardForMode7(session, selectedPiece, chatText, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 8: {
                        composer.startReplaceGroup(-1111553611);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 3);
                            composer.updateRememberedValue(onMove);
                        }
                        GameUiKt.boardForMode8(session, selectedPiece, chatText, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 9:
                    case 14: {
                        composer.startReplaceGroup(-1111548806);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 4);
                            composer.updateRememberedValue(onMove);
                        }
                        GameUiKt.boardForModes9And14(session, selectedPiece, chatText, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    case 13:
                    case 16: {
                        composer.startReplaceGroup(-1111543653);
                        boolean changed = composer.changedInstance(actions) | composer.changed(session);
                        Object onMove = composer.rememberedValue();
                        if (changed || onMove == empty) {
                            onMove = new ValueCallback(actions, session, (byte) 5);
                            composer.updateRememberedValue(onMove);
                        }
                        // Only this shared board is also given the game itself.
                        GameUiKt.boardForModes13And16(session, selectedPiece, game, chatText, playerTurn, (Function1) onMove, composer, 0);
                        composer.end(false);
                        break;
                    }
                    default: {
                        composer.startReplaceGroup(-1111518731);
                        // Hint drawn in the typography's body style, recoloured with hintColor.
                        TextComposable.text("This one is played in the chat", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                                TextStyleValue.copyWith(((Typography) composer.consume(localTypography)).bodyStyle, gameTheme.hintColor, 0L, null, null, null, 0L, 0, 0L, null, 16777214), composer, 6, 0, 131070);
                        composer.end(false);
                        break;
                    }
                }
                // Closes the group opened above the switch; each case has already closed its own.
                composer.end(false);
            } else {
                // An empty group stands in this position when there is no selected piece, so the
                // board branch and this branch each occupy exactly one group.
                composer.startReplaceGroup(-97207720);
                composer.end(false);
            }
            // Closes the board box; another 10-high gap follows before the footer.
            composer.end(true);
            Updater.spacer(composer, LayoutModifiers.height(base, 10.0F));

            // Footer row: session actions, then "New game" pushed to the end
            RowMeasurePolicy footerPolicy = RowLayout.rowMeasurePolicy(new SpacedAlignedArrangement(8.0F, true, new AlignmentFunction(false)), centerVertically, composer, 54);
            int footerKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap footerLocals = composer.currentLocals();
            ContentPadding footerModifier = Animations.materialize(composer, base);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeConstructor);
            } else {
                composer.useNode();
            }
            Updater.set(composer, footerPolicy, setMeasurePolicy);
            Updater.set(composer, footerLocals, setLocalMap);
            KeyHashUpdater.update(footerKeyHash, composer, setCompositeKeyHash, composer);
            Updater.set(composer, footerModifier, setModifier);
            // Footer picks one set: invited with role 1 gets Play and Not now; otherwise the
            // player's turn gets an end button; otherwise a session not in Invited gets Play
            // again; invited, off turn and with another role gets no action.
            GameStatus status = session.status;
            GameStatus invited = GameStatus.Invited;
            if (status == invited && session.role == 1) {
                composer.startReplaceGroup(1839477075);
                boolean playChanged = composer.changedInstance(actions) | composer.changed(session);
                Object onPlay = composer.rememberedValue();
                if (playChanged || onPlay == empty) {
                    onPlay = new AppCallback(actions, session, (byte) 18);
                    composer.updateRememberedValue(onPlay);
                }
                // Play and Not now carry tags 18 and 19, each remembered in its own slot with the
                // same change checks.
                ActionButton.button("Play", (Function0) onPlay, true, false, null, composer, 390, 24);
                boolean declineChanged = composer.changedInstance(actions) | composer.changed(session);
                Object onDecline = composer.rememberedValue();
                if (declineChanged || onDecline == empty) {
                    onDecline = new AppCallback(actions, session, (byte) 19);
                    composer.updateRememberedValue(onDecline);
                }
                ActionButton.button("Not now", (Function0) onDecline, false, false, null, composer, 6, 28);
                composer.end(false);
            } else if (playerTurn) {
                composer.startReplaceGroup(1029175729);
                GameMode mode = game.mode;
                // End game for Friends or Couples mode, Resign for any other; both run the
                // callback tagged 15.
                String endLabel = mode != GameMode.Friends && mode != GameMode.Couples ? "Resign" : "End game";
                boolean endChanged = composer.changedInstance(actions) | composer.changed(session);
                Object onEnd = composer.rememberedValue();
                if (endChanged || onEnd == empty) {
                    onEnd = new AppCallback(actions, session, (byte) 15);
                    composer.updateRememberedValue(onEnd);
                }
                ActionButton.button(endLabel, (Function0) onEnd, false, false, null, composer, 0, 28);
                composer.end(false);
            } else if (status != invited) {
                composer.startReplaceGroup(1029180325);
                boolean againChanged = composer.changedInstance(actions) | composer.changed(session);
                Object onPlayAgain = composer.rememberedValue();
                if (againChanged || onPlayAgain == empty) {
                    onPlayAgain = new AppCallback(actions, session, (byte) 16);
                    composer.updateRememberedValue(onPlayAgain);
                }
                ActionButton.button("Play again", (Function0) onPlayAgain, true, false, null, composer, 390, 24);
                composer.end(false);
            } else {
                // Empty group for the invited, off-turn case whose role is not 1.
                composer.startReplaceGroup(1839900163);
                composer.end(false);
            }
            if (!(1.0F > 0.0)) {
                WeightChecks.fail("invalid weight; must be greater than zero");
            }
            // Weighted spacer takes the free width, pushing New game to the end of the row.
            Updater.spacer(composer, new WeightModifier(RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true));
            // New game appears in every footer state.
            ActionButton.button("New game", this.onNewGame, false, false, null, composer, 6, 28);
            // First end closes the footer row, second closes the outer column.
            composer.end(true);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
