/*
 * Immutable node pairing a rules object with a current state and the list of (index, label) moves
 * that led to it. extend applies one move through the rules and returns a new node whose path is a
 * new list with that move appended, leaving this node unchanged.
 */
package unnamed;

import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

public final class ChainNode {
    public final GameRules2 key;
    public final Object value;
    public final List path;

    public ChainNode(final GameRules2 key, final Object value, final List path) {
        // A null path throws NullPointerException here.
        path.getClass();

        this.key=key;
        this.value=value;
        this.path=path;
    }

    public final Integer resolveIndex() {
        final var key = this.key;
        final var value = this.value;

        // Null whenever verdict gives a non-null result; winner is consulted only otherwise.
        return key.verdict(value)!=null ? null : key.winner(value);
    }

    public final ChainNode extend
            (final int index, final String label) {

        label.getClass();

        final var value = this.value;
        final var key = this.key;
        final var next = key.applyMove(value, index, label);

        // A null from applyMove rejects the move, so the caller gets null instead of a node.
        if (next==null) {
            return null;
        }

        var pair = TuplesKt.to(index, label);

        return new ChainNode(key, next, CollectionsKt.plus(this.path, pair));
    }
}
