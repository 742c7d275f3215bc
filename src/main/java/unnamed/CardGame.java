/*
 * Implements a two-player card game as pure transitions: each move returns a new GameState or
 * null, and the given state is never changed. Cards are two-character strings, the rank followed
 * by the suit, for example "Ts". initialState deals two hands of 7 from a seeded shuffle and turns
 * up a starter that is not an eight. applyMove parses "play:<card>[:<suit>]", "draw" or "pass" for
 * the player whose turn it is. verdict and applyMove both treat any empty hand as the end of the
 * game.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CardGame implements GameRules2 {
    public static final CardGame DEFAULT;
    public static final List RANKS;
    public static final List SUITS;

    /**
     * A card is playable if its rank is 8, if its suit matches state.suit (which an eight may have
     * changed), or if its rank matches the top card. Example: with top "9h" and suit 'h', "9s"
     * matches by rank, "2h" matches by suit, and "8c" is always playable.
     */
    public static boolean isPlayable(GameState state, String card) {
        return card.charAt(0) == '8' || card.charAt(1) == state.suit || card.charAt(0) == state.getTop().charAt(0);
    }

    /**
     * Returns the first empty hand's index with "Out of cards", or null while every hand still
     * holds cards.
     */
    public static Outcome findEmptyColumn(GameState state) {
        Iterator iterator = state.hands.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object hand = iterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            if (((List) hand).isEmpty()) {
                return new Outcome(Integer.valueOf(index), "Out of cards");
            }
            index = nextIndex;
        }
        return null;
    }

    /**
     * Ten is stored as 'T', so it expands to "10", while every other rank is shown as its own
     * character.
     */
    public static String rankText(String str) {
        char charAt = str.charAt(0);
        if (charAt == 'T') {
            return "10";
        }
        return String.valueOf(charAt);
    }

    /**
     * When the deck is empty, every pile card except the top becomes the draw source, unshuffled,
     * and only the top card stays on the pile. Example: pile [3h,5h,9h] gives ([3h,5h],[9h]).
     */
    public static Pair drawPileAndWaste(GameState state) {
        Collection deck = state.deck;
        List pile = state.pile;
        if (!deck.isEmpty()) {
            return TuplesKt.to(deck, pile);
        }
        return TuplesKt.to(CollectionsKt.dropLast(pile, 1), CollectionsKt.listOf(state.getTop()));
    }

    /**
     * Every character other than 'd', 'h' and 's' maps to clubs.
     */
    public static String suitSymbol(char ch) {
        if (ch != 'd') {
            if (ch != 'h') {
                if (ch != 's') {
                    return "♣";
                }
                return "♠";
            }
            return "♥";
        }
        return "♦";
    }

    @Override // unnamed.GameRules2
    public final Object applyMove(Object stateObject, int player, String move) {
        GameState state = (GameState) stateObject;
        Outcome outcome = findEmptyColumn(state);
        boolean alreadyDrew = state.drew;
        List hands = state.hands;
        if (outcome == null && player == state.next) {
            List parts = java.util.Arrays.asList(move.split(":", -1));
            String keyword = (String) parts.get(0);
            int hashCode = keyword.hashCode();
            // The hash values only pre-filter the keyword, and each branch confirms it with
            // equals.
            if (hashCode != 3091780) {
                if (hashCode != 3433489) {
                    if (hashCode == 3443508 && keyword.equals("play")) {
                        String card = (String) CollectionsKt.getOrNull(parts, 1);
                        if (card != null) {
                            // The card must be exactly two characters long, be in the mover's
                            // hand, and be playable.
                            if (card.length() != 2 || !((List) hands.get(player)).contains(card) || !isPlayable(state, card)) {
                                card = null;
                            }
                            if (card != null) {
                                char suitChar;
                                if (card.charAt(0) == '8') {
                                    // an eight lets the player name the next suit
                                    String suitToken = (String) CollectionsKt.getOrNull(parts, 2);
                                    if (suitToken == null) {
                                        return null;
                                    }
                                    Character chosenSuit = StringsKt.singleOrNull(suitToken);
                                    if (chosenSuit == null) {
                                        return null;
                                    }
                                    // The named suit must be one of s, h, d or c. For example,
                                    // "play:8c:h" sets the suit to 'h', while "play:8c" and
                                    // "play:8c:x" are rejected.
                                    if (!SUITS.contains(chosenSuit)) {
                                        chosenSuit = null;
                                    }
                                    if (chosenSuit == null) {
                                        return null;
                                    }
                                    suitChar = chosenSuit;
                                } else {
                                    suitChar = card.charAt(1);
                                }
                                List newHands = CollectionsKt.toMutableList(hands);
                                newHands.set(player, CollectionsKt.minus((Iterable) newHands.get(player), card));
                                // A play adds the card to the pile and passes the turn. It also
                                // clears the drew flag for the opponent.
                                return new GameState(state.deck, newHands, CollectionsKt.plus(state.pile, card), suitChar, 1 - player, false, move);
                            }
                        }
                    }
                } else if (keyword.equals("pass") && (alreadyDrew || ((List) drawPileAndWaste(state).getFirst()).isEmpty())) {
                    return state.copy(state.deck, state.hands, state.pile, state.suit, 1 - player, false, move);
                }
            } else if (keyword.equals("draw") && !alreadyDrew) {
                Pair pair = drawPileAndWaste(state);
                List deck = (List) pair.component1();
                List pile = (List) pair.component2();
                // If no card can be drawn, the turn passes automatically and the move is recorded
                // as "pass".
                if (deck.isEmpty()) {
                    return state.copy(state.deck, state.hands, state.pile, state.suit, 1 - player, false, "pass");
                }
                List newHands = CollectionsKt.toMutableList(hands);
                newHands.set(player, CollectionsKt.plus((Collection) newHands.get(player), CollectionsKt.first(deck)));
                // A draw keeps the turn with the same player (state.next) and sets drew, so the
                // next move must be a play or a pass.
                return state.copy(CollectionsKt.drop(deck, 1), newHands, pile, state.suit, state.next, true, move);
            }
        }
        return null;
    }

    @Override // unnamed.GameRules2
    public final Object initialState(long seed) {
        ArrayList cards = new ArrayList<>();
        Iterator it = RANKS.iterator();
        while (it.hasNext()) {
            char rank = (Character) it.next();
            Iterable suits;
            ArrayList rankSuits = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(suits = CardGame.SUITS, 10));
            Iterator suitIterator = suits.iterator();
            while (suitIterator.hasNext()) {
                rankSuits.add("" + rank + ((Character) suitIterator.next()).charValue());
            }
            CollectionsKt.addAll(cards, rankSuits);
        }
        List shuffled = SeededShuffle.shuffleWithSeed(cards, seed);
        List piles = CollectionsKt.listOf(CollectionsKt.take(shuffled, 7), CollectionsKt.take(CollectionsKt.drop(shuffled, 7), 7));
        List remaining = CollectionsKt.drop(shuffled, 14);
        String top = (String) CollectionsKt.first(remaining);
        List stock = CollectionsKt.drop(remaining, 1);
        // the starting card may not be an eight: move it to the bottom of the stock
        while (top.charAt(0) == '8') {
            List next = CollectionsKt.plus(stock, top);
            top = (String) CollectionsKt.first(next);
            stock = CollectionsKt.drop(next, 1);
        }
        // Player 0 moves first, and the starter card sets the opening suit.
        return new GameState(stock, piles, CollectionsKt.listOf(top), top.charAt(1), 0, false, null);
    }

    @Override // unnamed.GameRules2
    public final Integer winner(Object stateObject) {
        GameState state = (GameState) stateObject;
        // Returns whichever player is due to move next.
        return Integer.valueOf(state.next);
    }

    @Override // unnamed.GameRules2
    public final Outcome verdict(Object stateObject) {
        return findEmptyColumn((GameState) stateObject);
    }

    static {
        CardGame cardGame = new CardGame();
        DEFAULT = cardGame;
        // Ten is written 'T', so every card string is exactly two characters.
        RANKS = CollectionsKt.listOf(new Character[]{Character.valueOf('A'), Character.valueOf('2'), Character.valueOf('3'), Character.valueOf('4'), Character.valueOf('5'), Character.valueOf('6'), Character.valueOf('7'), Character.valueOf('8'), Character.valueOf('9'), Character.valueOf('T'), Character.valueOf('J'), Character.valueOf('Q'), Character.valueOf('K')});
        SUITS = CollectionsKt.listOf(new Character[]{Character.valueOf('s'), Character.valueOf('h'), Character.valueOf('d'), Character.valueOf('c')});
    }
}
