package unnamed;

/** Hands its delegate to the callback when started and clears it with null when stopped. */
public final class CallbackHolder extends ModifierNode {
    public Callback2 callback;
    public final MultiCaseLambda delegate;

    public CallbackHolder(Callback2 callback) {
        this.callback = callback;
        // Created once, so every start hands out the same delegate instance.
        this.delegate = new MultiCaseLambda((byte) 9, this);
    }

    @Override
    public void notifyStart() {
        callback.invoke(delegate);
    }

    @Override
    public void notifyStop() {
        callback.invoke(null);
    }
}
