/*
 * Records which numbered operation failed, together with its operation ring, input map and parse
 * cursor, and wraps the original exception as the cause. The message is rebuilt on each getMessage
 * call from a sequence that StateSequence produces over this exception.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class OpFailureException extends RuntimeException {
    public final ObjectRing operation;
    public final EntryMap input;
    public final ParseCursor position;
    public final int opIndex;

    public OpFailureException(ObjectRing objectRing, EntryMap entryMap, ParseCursor parseCursor, int opIndex, Exception cause) {
        super(cause);
        this.operation = objectRing;
        this.input = entryMap;
        this.position = parseCursor;
        this.opIndex = opIndex;
    }

    @Override // java.lang.Throwable
    public final String getMessage() {
        // takeLast caps the trace at the 50 most recent entries, so a long sequence cannot flood
        // the message.
        String trace = CollectionsKt.k(CollectionsKt.takeLast(SequencesKt.toList(SequencesKt.sequence(new StateSequence(this, null))), 50), "\n", null, null, null, 62);
        return StringsKt.l0("\n            |Failed to execute op number " + this.opIndex + ":\n            |" + trace + "\n            ");
    }
}
