/*
 * Draws one player's panel of a two-player board game: a column holding the player's own board,
 * then a row with the opponent's board beside a small column of fleet labels. invoke builds
 * cell-style, marker and tap functions, or reuses the copies stored in the composer's slots (read
 * with P, written with m0), and hands them to SeaBoard.draw twice. The two board sizes come from
 * the scope's c() and b() values, and showCounts decides which board shows the target count. Each
 * of the three containers is opened with g0, and all three are closed together by the q(true)
 * calls at the end.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.ranges.RangesKt;

public final class FleetPanel implements Function3 {
    public final String playerName;
    public final Set ships;
    public final GameTheme board;
    /**
     * Selects this player's list in fleetLayout.fleets; the opponent is read at 1 - playerIndex,
     * so only 0 and 1 fit.
     */
    public final int playerIndex;
    public final Set hits;
    public final Set misses;
    public final FleetLayout fleetLayout;
    public final float spacing;
    /**
     * When false, the own board is drawn with a null tap handler and no handler object is built.
     */
    public final boolean showExtra;
    public final Function1 onTap;
    /**
     * True puts fleetLayout.targetCount on the own board and false puts it on the enemy board; the
     * other board gets null.
     */
    public final boolean showCounts;
    public final Set enemyShips;
    public final Set enemyHits;
    public final Set enemyMisses;

    public FleetPanel(String str, Set set, GameTheme battleshipTheme, int i, Set set2, Set set3, FleetLayout fleetLayout, float f, boolean z, Function1 function1, boolean z2, Set set4, Set set5, Set set6) {
        this.playerName = str;
        this.ships = set;
        this.board = battleshipTheme;
        this.playerIndex = i;
        this.hits = set2;
        this.misses = set3;
        this.fleetLayout = fleetLayout;
        this.spacing = f;
        this.showExtra = z;
        this.onTap = function1;
        this.showCounts = z2;
        this.enemyShips = set4;
        this.enemyHits = set5;
        this.enemyMisses = set6;
    }

    /**
     * Takes the layout scope, the composer and an int of flag bits, and returns Unit after
     * emitting the whole panel or, when composer.U rejects the flags, after calling only
     * composer.X().
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        lz scope = (lz) obj;
        u32 composer = (u32) obj2;
        int intValue = (Integer) obj3;
        // When bits 1 and 2 (mask 6) are both clear, one of them is set from composer.f(scope): 4
        // when it returns true, 2 otherwise.
        if ((intValue & 6) == 0) {
            intValue |= composer.f(scope) ? 4 : 2;
        }
        // The panel is emitted only when composer.U accepts bit 0 together with the test (flags &
        // 0x13) != 18; for flags equal to 18 that second argument is false.
        if (composer.U(intValue & 1, (intValue & 0x13) != 18)) {
            // Own board size is the smaller of scope.c() and 66% of scope.b(); for c() = 300 and
            // b() = 400 this gives min(300, 264) = 264.
            final float c = Math.min(scope.c(), scope.b() * 0.66f);
            // Enemy board size is capped at 46% of the own size; otherwise it takes what is left
            // of b() after the own board and an 8-unit gap, never less than 60. With b() = 400 and
            // c = 264 that is min(121.44, 128) = 121.44.
            final float d = Math.min(0.46f * c, RangesKt.coerceAtLeast(scope.b() - c - 8.0f, 60.0f));
            HorizontalAlign boardAlignment = ComposeDefaults.boardAlignment;
            VerticalArrange columnArrangement = LayoutArrangements.columnArrangement;
            qq0 m = CardStyles.columnPolicy(columnArrangement, boardAlignment, composer, 48);
            int keyHash = Long.hashCode(composer.T);
            md4 localMap = composer.l();
            Modifier3 modifier = Modifier3.root;
            ContentPadding materialized = Animations.modifierFor(composer, modifier);
            // composer.S chooses between creating the node with nodeFactory and calling
            // composer.p0(); the setters then run as measure policy, local map, key hash,
            // modifier, the same order used for every container here.
            composer.g0();
            boolean inserting = composer.S;
            NodeConstructor nodeFactory = ComposeNodeFactory.nodeFactory;
            if (inserting) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            NodeSetter setMeasurePolicy = ComposeDefaults.setMeasurePolicy;
            ComposerFactory.set(composer, m, setMeasurePolicy);
            NodeSetter setLocalMap = ComposeDefaults.setLocalMap;
            ComposerFactory.set(composer, localMap, setLocalMap);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = ComposeDefaults.setKeyHash;
            ComposerFactory.set(composer, keyHashValue, setKeyHash);
            ComposerFactory.updateKeyHash(composer);
            NodeSetter setModifier = ComposeDefaults.setModifier;
            ComposerFactory.set(composer, materialized, setModifier);
            String title = this.playerName + "'s sea";
            Set ships = this.ships;
            boolean shipsChanged = composer.h(ships);
            GameTheme board = this.board;
            boolean ownChanged = shipsChanged | composer.f(board);
            int playerIndex = this.playerIndex;
            boolean ownStyleChanged = ownChanged | composer.d(playerIndex);
            Object ownStyle = composer.P();
            ComposeDefaults empty = ComposerSentinels.EMPTY;
            // The own-cell style is rebuilt and stored with m0 when any check on ships, board or
            // playerIndex returns true, or when the slot holds the EMPTY sentinel; otherwise the
            // stored instance is reused.
            if (ownStyleChanged || ownStyle == empty) {
                ownStyle = new OwnCellStyle(ships, board, playerIndex);
                composer.m0(ownStyle);
            }
            Function1 function1invoke = (Function1) ownStyle;
            Set hits = this.hits;
            boolean hitsChanged = composer.h(hits);
            Set misses = this.misses;
            // The marker function is keyed on hits, misses and board only, not on playerIndex.
            boolean markersChanged = hitsChanged | composer.h(misses) | composer.f(board);
            Object markers = composer.P();
            if (markersChanged || markers == empty) {
                markers = new CellMarker(hits, misses, board, (byte) 0);
                composer.m0(markers);
            }
            Function1 function1 = (Function1) markers;
            FleetLayout fleetLayout = this.fleetLayout;
            int targetCount = fleetLayout.targetCount;
            List fleets = fleetLayout.fleets;
            Integer temp4 = targetCount;
            boolean showCounts = this.showCounts;
            Integer noCount = null;
            // The count reaches the own board only when showCounts is true; noCount stays null so
            // the enemy board can take the opposite choice.
            if (!showCounts) {
                temp4 = null;
            }
            Function1 tapHandler;
            if (this.showExtra) {
                // Each branch opens its own group key with d0 and closes it with q(false); only
                // the showExtra branch builds a handler, cached on hits and onTap like the styles
                // above.
                composer.d0(998814007);
                boolean h = composer.h(hits);
                Function1 onTap = this.onTap;
                boolean tapChanged = h | composer.f(onTap);
                Object source = composer.P();
                if (tapChanged || source == empty) {
                    source = new DispatchLambda4(hits, onTap, (byte) 2);
                    composer.m0(source);
                }
                tapHandler = (Function1) source;
                composer.q(false);
            } else {
                composer.d0(998866210);
                composer.q(false);
                tapHandler = null;
            }
            final float f2 = this.spacing;
            // The own board gets size c, the title, the tap handler and flag value 0; spacing f2
            // is shared with the enemy board.
            SeaBoard.draw(c, title, function1invoke, function1, temp4, f2, tapHandler, composer, 0);
            // A spacer with 6 units of horizontal padding separates the own board from the row
            // below.
            ComposerFactory.spacer(composer, LayoutModifiers.paddingHorizontal(modifier, 6.0f));
            VerticalAlign rowAlignment = ComposeDefaults.rowAlignment;
            // The row holds the enemy board and the label column side by side and uses the same
            // setter order as the outer column.
            d55 rowMeasurePolicyA = RowStyles.rowPolicy(LayoutArrangements.rowArrangement, rowAlignment, composer, 48);
            int rowKeyHash = Long.hashCode(composer.T);
            md4 cc2 = composer.l();
            ContentPadding padding = Animations.modifierFor(composer, modifier);
            composer.g0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            ComposerFactory.set(composer, rowMeasurePolicyA, setMeasurePolicy);
            ComposerFactory.set(composer, cc2, setLocalMap);
            ComposeUtils.setKeyHash(rowKeyHash, composer, setKeyHash, composer);
            ComposerFactory.set(composer, padding, setModifier);
            Set enemyShips = this.enemyShips;
            boolean enemyShipsChanged = composer.h(enemyShips);
            Set enemyHits = this.enemyHits;
            // The enemy style is keyed on enemyShips, enemyHits, board and playerIndex, the same
            // way the own style is.
            boolean enemyStyleChanged = enemyShipsChanged | composer.h(enemyHits) | composer.f(board) | composer.d(playerIndex);
            Object enemyStyle = composer.P();
            if (enemyStyleChanged || enemyStyle == empty) {
                enemyStyle = new EnemyCellStyle(enemyShips, enemyHits, board, playerIndex);
                composer.m0(enemyStyle);
            }
            Function1 function13 = (Function1) enemyStyle;
            Set enemyMisses = this.enemyMisses;
            // The enemy markers use mode byte 1 and are keyed on enemyMisses, enemyShips and
            // board; enemyHits takes no part here.
            boolean enemyMarkersChanged = composer.h(enemyMisses) | composer.h(enemyShips) | composer.f(board);
            Object enemyMarkers = composer.P();
            if (enemyMarkersChanged || enemyMarkers == empty) {
                enemyMarkers = new CellMarker(enemyMisses, enemyShips, board, (byte) 1);
                composer.m0(enemyMarkers);
            }
            Function1 target2 = (Function1) enemyMarkers;
            Integer temp6 = fleetLayout.targetCount;
            // the enemy board gets the count only when the own board does not
            SeaBoard.draw(d, null, function13, target2, !showCounts ? temp6 : noCount, f2, null, composer, 1572912);
            // A spacer with 10 units of padding sits between the enemy board and the labels.
            ComposerFactory.spacer(composer, LayoutModifiers.padding(modifier, 10.0f));
            // The label column uses labelAlignment and flag value 0, instead of boardAlignment and
            // 48.
            qq0 m2 = CardStyles.columnPolicy(columnArrangement, ComposeDefaults.labelAlignment, composer, 0);
            int labelKeyHash = Long.hashCode(composer.T);
            md4 cc3 = composer.l();
            ContentPadding padding2 = Animations.modifierFor(composer, modifier);
            composer.g0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            ComposerFactory.set(composer, m2, setMeasurePolicy);
            ComposerFactory.set(composer, cc3, setLocalMap);
            ComposeUtils.setKeyHash(labelKeyHash, composer, setKeyHash, composer);
            ComposerFactory.set(composer, padding2, setModifier);
            ThemeKey themeKey = LocalTheme.key;
            // "Your fleet" is drawn in the theme's title style, recoloured with the board's
            // primary color at 12 sp.
            v06 textStyle = ((AppTheme) composer.j(themeKey)).titleStyle;
            final long fleetPlayerColor = board.primaryColor;
            uz1 rounding = uz1.r;
            TextComposable.text("Your fleet", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    v06.a(textStyle, fleetPlayerColor, TextUnits.sp(12), rounding, null, null, 0L, 0, 0L, null, 16777208), composer, 6, 0, 131070);
            int size = ((List) fleets.get(playerIndex)).size();
            FleetRules rules = FleetRules.INSTANCE;
            // The afloat count is this fleet's size minus the ships FleetRules.sunkShips reports
            // for playerIndex; a fleet of 5 with 2 sunk reads "3 of 5 afloat".
            TextComposable.text(size - FleetRules.sunkShips(fleetLayout, playerIndex).size() + " of " + ((List) fleets.get(playerIndex)).size() + " afloat", null, 0L, 0L, null, 0L,
                    null, 0L, 0, false, 0, 0,
                    v06.a(((AppTheme) composer.j(themeKey)).bodyStyle, board.secondaryColor, TextUnits.sp(11), null, null, null, 0L, 0, 0L, null, 16777212), composer, 0, 0,
                    131070);
            // The opponent index is 1 - playerIndex, so player 0 reads fleet 1 and player 1 reads
            // fleet 0; the remaining count goes to ComposeUtils.format with the "Theirs: " and "
            // left" pieces.
            final int index4 = 1 - playerIndex;
            TextComposable.text(ComposeUtils.format(((List) fleets.get(index4)).size() - FleetRules.sunkShips(fleetLayout, index4).size(), "Theirs: ", " left"), null, 0L, 0L, null, 0L,
                    null, 0L, 0, false, 0, 0,
                    v06.a(((AppTheme) composer.j(themeKey)).bodyStyle, board.secondaryColor, TextUnits.sp(11), null, null, null, 0L, 0, 0L, null, 16777212), composer, 0, 0,
                    131070);
            // The three q(true) calls match the three g0 calls above and close the label column,
            // the row and the outer column.
            composer.q(true);
            composer.q(true);
            composer.q(true);
        } else {
            // On the skipped path, composer.X() takes the place of the whole emission.
            composer.X();
        }
        return Unit.INSTANCE;
    }
}
