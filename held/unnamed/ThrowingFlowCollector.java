package unnamed;

/**
 * Stores the load error and throws it on every collect. The failure shows up when used, not when
 * this is built.
 */
public final class ThrowingFlowCollector extends TypeHandlerHolder {
    public final NoClassDefFoundError cause;

    public ThrowingFlowCollector(NoClassDefFoundError cause) {
        super(0);
        this.cause = cause;
    }

    @Override
    public final Object collect(DeserializationContext deserializationContext, JsonParser jsonParser) {
        throw this.cause;
    }
}
