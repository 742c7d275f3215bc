/*
 * Tracks which interactions are in progress and publishes them as a bit mask. Each emitted value
 * is added to the buffer if it is a start kind, or removes its matching start if it is an end
 * kind; the whole buffer is then rescanned and the mask written to sink.interactionState.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowEventCollector implements FlowCollector {
    public final EntryMap buffer;
    public final EventState sink;
    
    public FlowEventCollector(EntryMap buffer, EventState sink) {
        this.buffer = buffer;
        this.sink = sink;
    }
    
    @Override
    public final Object emit(Object value, Continuation continuation) {
        Interaction interaction = (Interaction) value;
        EntryMap buffer = this.buffer;
        // HoverEnter, AddItemChange and ScaleSpec are starts; a value that is neither a start nor
        // one of the four end kinds changes nothing but still triggers a recompute.
        if (!(interaction instanceof HoverEnter) && !(interaction instanceof AddItemChange) && !(interaction instanceof ScaleSpec)) {
            if (interaction instanceof HoverExit) {
                buffer.remove(((HoverExit) interaction).start);
            } else if (interaction instanceof FocusExit) {
                buffer.remove(((FocusExit) interaction).start);
            } else if (interaction instanceof ReleaseInteraction) {
                buffer.remove(((ReleaseInteraction) interaction).start);
            } else if (interaction instanceof CancelInteraction) {
                buffer.remove(((CancelInteraction) interaction).start);
            }
        } else {
            buffer.add(interaction);
        }
        
        Object[] content = buffer.content;
        int size = buffer.size;
        int accumulator = 0;
        EventState sink = this.sink;
        
        // Bits: 1 for AddItemChange, 2 for HoverEnter, 4 for ScaleSpec; e.g. a buffer holding a
        // HoverEnter and a ScaleSpec yields 6, an empty buffer 0.
        for (int i = 0; i < size; i++) {
            Interaction element = (Interaction) content[i];
            if (element instanceof HoverEnter) {
                sink.getClass();
                accumulator |= 2;
            } else if (element instanceof AddItemChange) {
                sink.getClass();
                accumulator |= 1;
            } else if (element instanceof ScaleSpec) {
                sink.getClass();
                accumulator |= 4;
            }
        }
        
        sink.interactionState.setIntValue(accumulator);
        // Returns directly, never suspending.
        return Unit.INSTANCE;
    }
}
