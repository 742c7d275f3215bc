/*
 * Draws a card game board inside a box-with-constraints scope. A column holds the opponent's
 * face-down cards and name label, the draw pile beside the top discard and an optional suit chip,
 * a status line, an optional Pass button and the player's own hand. A suit picker is laid over the
 * column while a card awaits a suit. Card width comes from the scope's maximum size, and most
 * other sizes derive from it. Click handlers built around onAction are kept in remembered slots
 * and rebuilt only when their inputs change.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.ranges.RangesKt;

public final class GameBoardComposable implements Function3 {
   public final boolean isMyTurn;
   /**
    * Theme colors used here: muted for the label and status, chip for the suit chip and suit
    * buttons, panel and text for the suit picker.
    */
   public final GameTheme textStyle;
   public final String playerName;
   public final Function1 onAction;
   public final boolean gameActive;
   public final List hand;
   /**
    * Holds the card string waiting for a suit choice, or null. A non-null value shows the suit
    * picker and is handed to each suit button's handler.
    */
   public final MutableState selectedSuit;
   /**
    * Cards the player may play now; when empty, the status line tells the player to draw or pass.
    */
   public final Set playableCards;
   public final GameState pileState;
   /**
    * The opponent's hand is read at index 1 - pileIndex, so 0 selects entry 1 and 1 selects entry
    * 0.
    */
   public final int pileIndex;

   public GameBoardComposable(boolean isMyTurn, boolean gameActive, String playerName, GameState pileState, Set playableCards, GameTheme textStyle, Function1 onAction, List hand, MutableState selectedSuit, int pileIndex) {
      this.isMyTurn = isMyTurn;
      this.gameActive = gameActive;
      this.playerName = playerName;
      this.pileState = pileState;
      this.playableCards = playableCards;
      this.textStyle = textStyle;
      this.onAction = onAction;
      this.hand = hand;
      this.selectedSuit = selectedSuit;
      this.pileIndex = pileIndex;
   }

   @Override
   public Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
      OutlineShape shape = Log2.defaultShape;
      NodeSetter setModifier = ComposeDefaults.setModifier;
      NodeSetter setKeyHash = ComposeDefaults.setKeyHash;
      NodeSetter setLocalMap = ComposeDefaults.setLocalMap;
      NodeSetter setMeasurePolicy = ComposeDefaults.setMeasurePolicy;
      BoxConstraintsScope scope = (BoxConstraintsScope)scopeArg;
      Composer2 composer = (Composer2)composerArg;
      int changed = (Integer)changedArg;
      BoxAlignment center = ComposeDefaults.center;
      VerticalBias top = ComposeDefaults.top;
      VerticalBias centerVertically = ComposeDefaults.centerVertically;
      Shape2 centerHorizontally = ComposeDefaults.centerHorizontally;
      // Forces a null check on scope before it enters change tracking.
      scope.getClass();
      // When the caller left the scope's two change bits unset, the composer compares the scope
      // itself and records 4 for changed or 2 for unchanged.
      if ((changed & 6) == 0) {
         changed |= composer.changed(scope) ? 4 : 2;
      }

      // The masked flags equal 18 only when the scope is known unchanged and bit 0 is clear. In
      // that case shouldExecute may skip the body through skipToGroupEnd below.
      if (composer.shouldExecute(changed & 1, (changed & 0x13) != 18)) {
         // Card width is the smallest of 88, a sixth of the max width and the max height divided
         // by 7.5, but never below 34. E.g. maxWidth 360 and maxHeight 700 give min(88, 60, 93.3)
         // = 60. At maxWidth 180, the value 30 is raised to 34.
         float cardWidth = RangesKt.coerceAtLeast(Math.min(Math.min(88.0F, scope.maxWidth() / 6.0F), scope.maxHeight() / 7.5F), 34.0F);
         // Half width sizes the opponent's card backs and sets how far they overlap.
         float halfWidth = 0.5F * cardWidth;
         float maxWidth = scope.maxWidth();
         ScaleElement fillMaxSize = LayoutModifiers.fillMaxSize;
         // The outer column fills the box and spreads its children (header, pile row, status,
         // optional Pass, hand) with space between them.
         ColumnMeasurePolicy columnPolicy = LayoutHelper.columnMeasurePolicy(LayoutArrangements.spaceBetween, centerHorizontally, composer, 54);
         int columnKeyHash = Long.hashCode(composer.compoundKeyHash);
         CompositionContext columnLocals = composer.currentLocalMap();
         Modifier columnModifier = Animations.materializeModifier(composer, fillMaxSize);
         RecomposeHelpers.companion.getClass();
         // Every layout node follows this sequence. Policy, key hash, locals and materialized
         // modifier are computed first. Then a node is created on first composition or the
         // existing one is reused. The four properties are set in this fixed order before any
         // children are emitted.
         composer.startReusableNode();
         boolean inserting = composer.inserting;
         NodeFactory nodeFactory = LayoutNode.factory;
         if (inserting) {
            composer.createNode(nodeFactory);
         } else {
            composer.useNode();
         }

         Updater.set(composer, columnPolicy, setMeasurePolicy);
         Updater.set(composer, columnLocals, setLocalMap);
         Strings.updateKeyHash(columnKeyHash, composer, setKeyHash, composer);
         Updater.set(composer, columnModifier, setModifier);
         // Header row: the opponent's card backs, a spacer and the name label, centered
         // vertically.
         RowMeasurePolicy headerPolicy = CardStyles.rowMeasurePolicy(LayoutArrangements.start, centerVertically, composer, 48);
         int headerKeyHash = Long.hashCode(composer.compoundKeyHash);
         CompositionContext headerLocals = composer.currentLocalMap();
         Modifier3 empty = Modifier3.empty;
         Modifier headerModifier = Animations.materializeModifier(composer, empty);
         composer.startReusableNode();
         if (composer.inserting) {
            composer.createNode(nodeFactory);
         } else {
            composer.useNode();
         }

         Updater.set(composer, headerPolicy, setMeasurePolicy);
         Updater.set(composer, headerLocals, setLocalMap);
         Strings.updateKeyHash(headerKeyHash, composer, setKeyHash, composer);
         Updater.set(composer, headerModifier, setModifier);
         // A negative spacing of 0.72 times halfWidth makes the backs overlap; at cardWidth 60
         // each back gets halfWidth 30 and spacing -21.6.
         RowMeasurePolicy backsPolicy = CardStyles.rowMeasurePolicy(new SpacedAlignedArrangement(-halfWidth * 0.72F, true, new ShapeSpec(false)), top, composer, 0);
         int backsKeyHash = Long.hashCode(composer.compoundKeyHash);
         CompositionContext backsLocals = composer.currentLocalMap();
         Modifier backsModifier = Animations.materializeModifier(composer, empty);
         composer.startReusableNode();
         if (composer.inserting) {
            composer.createNode(nodeFactory);
         } else {
            composer.useNode();
         }

         Updater.set(composer, backsPolicy, setMeasurePolicy);
         Updater.set(composer, backsLocals, setLocalMap);
         Strings.updateKeyHash(backsKeyHash, composer, setKeyHash, composer);
         Updater.set(composer, backsModifier, setModifier);
         // The loop sits in its own replace group because the number of backs changes between
         // compositions.
         composer.startReplaceGroup(2037559056);
         GameState state = this.pileState;
         List hands = state.hands;
         char suit = state.suit;
         boolean hasDrawn = state.hasDrawn;
         int opponentIndex = 1 - this.pileIndex;
         // Opponent's hidden hand, drawn as at most 12 overlapping card backs.
         int backCount = Math.min(((List)hands.get(opponentIndex)).size(), 12);

         for(int i = 0; i < backCount; ++i) {
            GameUiKt.diamondBadge(halfWidth, null, composer, 0);
         }

         // False closes the loop's replace group; true closes the backs row node.
         composer.endGroup(false);
         composer.endGroup(true);
         Updater.spacer(composer, LayoutModifiers.size(empty, 8.0F));
         // The label uses the full hand size, so 15 cards still read 15 even though only 12 backs
         // are drawn.
         int opponentCount = ((List)state.hands.get(opponentIndex)).size();
         String playerName = this.playerName;
         // E.g. player name Guest with 5 cards gives "Guest · 5".
         String label = playerName + " \u00b7 " + opponentCount;
         CodecHolder typographyLocal = LocalTheme.local;
         TextStyle labelStyle = ((AppTheme)composer.consume(typographyLocal)).labelStyle;
         GameTheme theme = this.textStyle;
         long mutedColor = theme.mutedColor;
         long chipColor = theme.chipColor;
         TextComposable.text(label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, TextStyle.copy(labelStyle, mutedColor, StateFactory.sp(12), null, null, null, 0L, 0, 0L, null, 16777212), composer, 0, 0, 131070);
         composer.endGroup(true);
         // Pile row: the draw pile and the top discard 18 apart, followed by the suit chip when it
         // is shown.
         RowMeasurePolicy pileRowPolicy = CardStyles.rowMeasurePolicy(new SpacedAlignedArrangement(18.0F, true, new ShapeSpec(false)), centerVertically, composer, 54);
         int pileRowKeyHash = Long.hashCode(composer.compoundKeyHash);
         CompositionContext pileRowLocals = composer.currentLocalMap();
         Modifier pileRowModifier = Animations.materializeModifier(composer, empty);
         RecomposeHelpers.companion.getClass();
         composer.startReusableNode();
         if (composer.inserting) {
            composer.createNode(nodeFactory);
         } else {
            composer.useNode();
         }

         Updater.set(composer, pileRowPolicy, setMeasurePolicy);
         Updater.set(composer, pileRowLocals, setLocalMap);
         Strings.updateKeyHash(pileRowKeyHash, composer, setKeyHash, composer);
         Updater.set(composer, pileRowModifier, setModifier);
         boolean gameActive = this.gameActive;
         // The pile accepts taps only while the game is active and state.hasDrawn is false.
         boolean canDraw = gameActive && !hasDrawn;
         Function1 onAction = this.onAction;
         // The draw handler is recreated only when onAction changes or the slot is still empty, so
         // recompositions reuse one instance.
         boolean actionChanged = composer.changed(onAction);
         Object drawClick = composer.rememberedValue();
         ComposeDefaults emptySlot = ComposerSentinels.empty;
         if (actionChanged || drawClick == emptySlot) {
            drawClick = new ClickLambda(onAction, (byte)5);
            composer.updateRememberedValue(drawClick);
         }

         Modifier pileClickable = Clickables.clickable(empty, canDraw, null, null, (Function0)drawClick, 14);
         // The semantics block takes no inputs, so it is created on first composition and then
         // kept.
         Object pileSemanticsBlock = composer.rememberedValue();
         if (pileSemanticsBlock == emptySlot) {
            pileSemanticsBlock = new LambdaDispatcher((byte)26);
            composer.updateRememberedValue(pileSemanticsBlock);
         }

         Modifier pileModifier = SemanticsModifiers.semantics(pileClickable, false, (Function1)pileSemanticsBlock);
         BoxAlignment topStart = ComposeDefaults.topStart;
         BoxMeasurePolicy pilePolicy = LayoutFactory.boxMeasurePolicy(topStart, false);
         int pileKeyHash = Long.hashCode(composer.compoundKeyHash);
         CompositionContext pileLocals = composer.currentLocalMap();
         Modifier pileMaterialized = Animations.materializeModifier(composer, pileModifier);
         composer.startReusableNode();
         if (composer.inserting) {
            composer.createNode(nodeFactory);
         } else {
            composer.useNode();
         }

         Updater.set(composer, pilePolicy, setMeasurePolicy);
         Updater.set(composer, pileLocals, setLocalMap);
         Strings.updateKeyHash(pileKeyHash, composer, setKeyHash, composer);
         Updater.set(composer, pileMaterialized, setModifier);
         // The pile shows one card at full card width with its remaining count overlaid at the top
         // end.
         GameUiKt.diamondBadge(cardWidth, null, composer, 0);
         String pileCount = String.valueOf(state.drawPile.size());
         long white = ColorUtil.white;
         FontWeight bold = FontWeight.bold;
         long countSize = StateFactory.sp(11);
         TextStyle countStyle = new TextStyle(white, countSize, bold, null, 0L, null, 0, 0L, 16777208);
         BoxAlignment topEnd = ComposeDefaults.topEnd;
         TextComposable.text(pileCount, Log2.padding(BoxScopeImpl.instance.align(empty, topEnd), 0.0F, 0.0F, 0.0F, 4.0F, 7), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, countStyle, composer, 0, 0, 131068);
         composer.endGroup(true);
         // Chars 0 and 1 of topCard() are read below, so it must return at least two characters.
         String topCard = state.topCard();
         // Like the semantics block, the transition spec is created once for its slot and kept.
         Object transitionSpec = composer.rememberedValue();
         if (transitionSpec == emptySlot) {
            transitionSpec = new LambdaDispatcher((byte)27);
            composer.updateRememberedValue(transitionSpec);
         }

         LabeledActions.ComposeLabeledAction(topCard, null, (Function1)transitionSpec, null, "pile", null, Animations.composableLambda(563561236, new LambdaHolder(cardWidth), composer), composer, 1597824, 42);
         // The suit chip is hidden when the top card is not an 8 and already shows the active suit.
         if (state.topCard().charAt(0) != '8' && suit == state.topCard().charAt(1)) {
            // Distinct replace-group keys let the composer tell the hidden chip from the shown
            // chip across recompositions.
            composer.startReplaceGroup(635111352);
            composer.endGroup(false);
         } else {
            composer.startReplaceGroup(634793261);
            Modifier chipModifier = Log2.paddingSymmetric(Backgrounds.background(Animations.clip(empty, PaddingValuesFactory.circle), chipColor, shape), 10.0F, 6.0F);
            BoxMeasurePolicy chipPolicy = LayoutFactory.boxMeasurePolicy(topStart, false);
            int chipKeyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionContext chipLocals = composer.currentLocalMap();
            Modifier chipMaterialized = Animations.materializeModifier(composer, chipModifier);
            composer.startReusableNode();
            if (composer.inserting) {
               composer.createNode(nodeFactory);
            } else {
               composer.useNode();
            }

            Updater.set(composer, chipPolicy, setMeasurePolicy);
            Updater.set(composer, chipLocals, setLocalMap);
            Strings.updateKeyHash(chipKeyHash, composer, setKeyHash, composer);
            Updater.set(composer, chipMaterialized, setModifier);
            CardGame cardGame = CardGame.INSTANCE;
            // Suits 'h' and 'd' take their color from ActionDispatcher.color; every other suit is
            // drawn black.
            TextComposable.text(CardGame.suitSymbol(suit), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, new TextStyle(suit != 'h' && suit != 'd' ? ColorUtil.black : ActionDispatcher.color(4292290109L), StateFactory.sp(18), null, null, 0L, null, 0, 0L, 16777212), composer, 0, 0, 131070);
            composer.endGroup(true);
            // Closes the chip box node, then the chip's replace group.
            composer.endGroup(false);
         }

         // Closes the pile row node.
         composer.endGroup(true);
         boolean isMyTurn = this.isMyTurn;
         Set playable = this.playableCards;
         String status;
         // Checks run in order, so an inactive game gives an empty line whatever else holds. A
         // drawn turn with nothing playable says to pass before the plain drawn message is
         // considered. E.g. active, the player's turn, not drawn and playable non-empty reach the
         // last branch, which names the suit symbol and rank label.
         if (!gameActive) {
            status = "";
         } else if (!isMyTurn) {
            status = StringBuilders.concat(playerName, "'s turn");
         } else if (hasDrawn && playable.isEmpty()) {
            status = "Nothing fits: pass";
         } else if (hasDrawn) {
            status = "Play what you drew, or pass";
         } else if (playable.isEmpty()) {
            status = "Nothing fits: draw a card";
         } else {
            CardGame cardGame = CardGame.INSTANCE;
            status = StringBuilders.join("Your turn: match ", CardGame.suitSymbol(suit), " or ", CardGame.rankLabel(state.topCard()), ", or play an 8");
         }

         TextComposable.text(status, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, TextStyle.copy(((AppTheme)composer.consume(typographyLocal)).bodyStyle, theme.mutedColor, StateFactory.sp(12.5), null, null, null, 0L, 0, 0L, null, 16777212), composer, 0, 0, 131070);
         // Pass appears only after drawing in an active game; the else branch opens an empty group
         // with a different key so the structure stays balanced.
         if (gameActive && hasDrawn) {
            composer.startReplaceGroup(850154036);
            boolean passChanged = composer.changed(onAction);
            Object passClick = composer.rememberedValue();
            // The Pass handler is remembered like the draw handler and rebuilt only when onAction
            // changes.
            if (passChanged || passClick == emptySlot) {
               passClick = new ClickLambda(onAction, (byte)6);
               composer.updateRememberedValue(passClick);
            }

            ActionButton.textButton("Pass", (Function0)passClick, false, false, null, composer, 6, 28);
         } else {
            composer.startReplaceGroup(585006899);
         }

         composer.endGroup(false);
         List hand = this.hand;
         float spacing;
         // A hand of one card or none gets spacing 0, which also avoids dividing by zero.
         if (hand.size() > 1) {
            // Overlap the cards just enough to fit the hand into the available width.
            float gap = (maxWidth - cardWidth * hand.size()) / (hand.size() - 1);
            // The gap is clamped between -0.55 times cardWidth and 6. E.g. maxWidth 360, cardWidth
            // 60 and 8 cards give (360 - 480) / 7 ≈ -17.1, inside [-33, 6], so the cards overlap.
            // With 3 cards the gap of 90 is cut to 6.
            spacing = ((ApproxEquality)RangesKt.coerceIn(new ApproxEquality(gap), new ApproxEquality(-cardWidth * 0.55F), new ApproxEquality(6.0F))).value;
         } else {
            spacing = 0.0F;
         }

         SpacedAlignedArrangement handArrangement = new SpacedAlignedArrangement(spacing, true, new ShapeSpec((byte)5));
         // Row height fits a card 1.4 times its width plus 12; at cardWidth 60 that is 96.
         Modifier handModifier = LayoutModifiers.height(LayoutModifiers.fillMaxWidth(empty, 1.0F), cardWidth * 1.4F + 12.0F);
         // Hand and playable are compared by instance, so a new collection with equal contents
         // still rebuilds the item content.
         boolean handChanged = composer.changedInstance(hand) | composer.changedInstance(playable) | composer.changed(cardWidth) | composer.changed(gameActive);
         MutableState selectedSuit = this.selectedSuit;
         boolean itemsChanged = handChanged | composer.changed(selectedSuit) | composer.changed(onAction);
         Object handItems = composer.rememberedValue();
         // The item content lambda is replaced when any of its six captured inputs has changed.
         if (itemsChanged || handItems == emptySlot) {
            handItems = new SuggestionLambda(hand, playable, cardWidth, gameActive, selectedSuit, onAction);
            composer.updateRememberedValue(handItems);
         }

         LazyRows.lazyRow(handModifier, null, null, handArrangement, null, null, false, null, (Function1)handItems, composer, 0);
         // Closes the outer column.
         composer.endGroup(true);
         // The picker is emitted after the column inside the same box, so it is laid over the
         // board.
         String pendingCard = (String)selectedSuit.getValue();
         if (pendingCard == null) {
            composer.startReplaceGroup(-236012461);
            composer.endGroup(false);
         } else {
            // Suit picker, shown while a played card waits for a chosen suit.
            composer.startReplaceGroup(-236012460);
            // The picker panel is centered in the box, rounded with radius 18, filled with the
            // panel color and padded by 12.
            Modifier promptModifier = Log2.paddingAll(Backgrounds.background(Animations.clip(scope.align(empty, center), PaddingValuesFactory.rounded(18.0F)), theme.panelColor, shape), 12.0F);
            ColumnMeasurePolicy promptPolicy = LayoutHelper.columnMeasurePolicy(LayoutArrangements.center, centerHorizontally, composer, 48);
            int promptKeyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionContext promptLocals = composer.currentLocalMap();
            Modifier promptMaterialized = Animations.materializeModifier(composer, promptModifier);
            composer.startReusableNode();
            if (composer.inserting) {
               composer.createNode(nodeFactory);
            } else {
               composer.useNode();
            }

            Updater.set(composer, promptPolicy, setMeasurePolicy);
            Updater.set(composer, promptLocals, setLocalMap);
            Strings.updateKeyHash(promptKeyHash, composer, setKeyHash, composer);
            Updater.set(composer, promptMaterialized, setModifier);
            TextComposable.text("Name the suit", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, TextStyle.copy(((AppTheme)composer.consume(typographyLocal)).titleStyle, theme.textColor, StateFactory.sp(13), null, null, null, 0L, 0, 0L, null, 16777212), composer, 6, 0, 131070);
            Updater.spacer(composer, LayoutModifiers.height(empty, 8.0F));
            RowMeasurePolicy suitsPolicy = CardStyles.rowMeasurePolicy(new SpacedAlignedArrangement(8.0F, true, new ShapeSpec(false)), top, composer, 6);
            int suitsKeyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionContext suitsLocals = composer.currentLocalMap();
            Modifier suitsModifier = Animations.materializeModifier(composer, empty);
            composer.startReusableNode();
            if (composer.inserting) {
               composer.createNode(nodeFactory);
            } else {
               composer.useNode();
            }

            Updater.set(composer, suitsPolicy, setMeasurePolicy);
            Updater.set(composer, suitsLocals, setLocalMap);
            Strings.updateKeyHash(suitsKeyHash, composer, setKeyHash, composer);
            Updater.set(composer, suitsModifier, setModifier);
            composer.startReplaceGroup(-1434475722);

            // One 44-sized rounded button for each entry of CardGame.suits, each with its own
            // click handler.
            for(Character suitChar : (List<Character>)CardGame.suits) {
               char suitValue = suitChar;
               Modifier suitModifier = Backgrounds.background(Animations.clip(LayoutModifiers.size(empty, 44.0F), PaddingValuesFactory.rounded(12.0F)), chipColor, shape);
               boolean stateChanged = composer.changed(selectedSuit) | composer.changed(onAction);
               boolean valueChanged = composer.changed(pendingCard) | stateChanged;
               // Each suit's char is kept in its own slot. A differing slot stores the new char
               // and counts as a change, so a reordered suit list rebuilds the handlers.
               Object slot = composer.nextSlot();
               boolean suitChanged;
               if (slot instanceof Character && suitValue == ((Character)slot).charValue()) {
                  suitChanged = false;
               } else {
                  composer.updateValue(suitChar);
                  suitChanged = true;
               }

               boolean anyChanged = suitChanged | valueChanged;
               Object suitClick = composer.rememberedValue();
               // The handler captures onAction, the pending card, the suit and the pending state,
               // and is rebuilt when any of them has changed.
               if (anyChanged || suitClick == emptySlot) {
                  suitClick = new SuitLambda(onAction, pendingCard, suitValue, selectedSuit);
                  composer.updateRememberedValue(suitClick);
               }

               Modifier suitButton = Clickables.clickable(suitModifier, false, null, null, (Function0)suitClick, 15);
               BoxMeasurePolicy suitPolicy = LayoutFactory.boxMeasurePolicy(center, false);
               int suitKeyHash = Long.hashCode(composer.compoundKeyHash);
               CompositionContext suitLocals = composer.currentLocalMap();
               Modifier suitMaterialized = Animations.materializeModifier(composer, suitButton);
               RecomposeHelpers.companion.getClass();
               composer.startReusableNode();
               if (composer.inserting) {
                  composer.createNode(nodeFactory);
               } else {
                  composer.useNode();
               }

               Updater.set(composer, suitPolicy, setMeasurePolicy);
               Updater.set(composer, suitLocals, setLocalMap);
               Strings.updateKeyHash(suitKeyHash, composer, setKeyHash, composer);
               Updater.set(composer, suitMaterialized, setModifier);
               CardGame cardGame = CardGame.INSTANCE;
               // Same color rule as the chip: 'd' and 'h' use ActionDispatcher.color, and other
               // suits are black.
               TextComposable.text(CardGame.suitSymbol(suitValue), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, new TextStyle(suitValue != 'd' && suitValue != 'h' ? ColorUtil.black : ActionDispatcher.color(4292290109L), StateFactory.sp(22), null, null, 0L, null, 0, 0L, 16777212), composer, 0, 0, 131070);
               composer.endGroup(true);
            }

            // Closes, in order, the suit loop's replace group, the suits row, the picker column
            // and the picker's replace group.
            composer.endGroup(false);
            composer.endGroup(true);
            composer.endGroup(true);
            Unit unit = Unit.INSTANCE;
            composer.endGroup(false);
         }
      } else {
         // The composer reported nothing to redo, so the whole group is skipped.
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }
}
