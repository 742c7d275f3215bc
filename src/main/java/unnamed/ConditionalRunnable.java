/*
 * Deferred callback that calls target.started(value) only while the engine's generation still
 * equals the one captured at construction. A callback queued before the generation changed
 * therefore does nothing. Both kind values take the same path.
 */
package unnamed;

public final class ConditionalRunnable implements Runnable {
    public final byte kind;
    public final KokoroEngine owner;
    /**
     * A snapshot of the engine's generation, taken when the callback was created and compared with
     * the current generation when it runs.
     */
    public final long expected;
    public final ConfigurableHolder target;
    public final long value;

    public ConditionalRunnable(KokoroEngine kokoroEngine, long generation, ConfigurableHolder configurableHolder, long timeoutMillis, byte kind) {
        this.kind = kind;
        this.owner = kokoroEngine;
        this.expected = generation;
        this.target = configurableHolder;
        this.value = timeoutMillis;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte kind = this.kind;
        long value = this.value;
        ConfigurableHolder target = this.target;
        long expected = this.expected;
        KokoroEngine owner = this.owner;
        switch (kind) {
            case 0:
                if (owner.getGeneration().get() == expected) {
                    target.started(value);
                    return;
                }
                return;
            default:
                if (owner.getGeneration().get() == expected) {
                    target.started(value);
                    return;
                }
                return;
        }
    }
}
