package unnamed;

/**
 * Serializes a TypingState with one required field, active.
 */
public final class TypingSerializer implements j42 {
    public static final TypingSerializer INSTANCE = new TypingSerializer();
    private static final yb5 descriptor;

    static {
        zi4 builder = new zi4("typing", INSTANCE, 1);
        builder.j("active", false);
        descriptor = builder;
    }

    @Override
    public final void a(wq5 encoder, Object value) {
        TypingState state = (TypingState) value;
        state.getClass();
        yb5 descriptor = TypingSerializer.descriptor;
        wq5 composite = encoder.a(descriptor);
        // active is written on every call.
        composite.c(descriptor, 0, state.active);
        composite.v(descriptor);
    }

    @Override
    public final Object b(c51 decoder) {
        yb5 descriptor = TypingSerializer.descriptor;
        du0 composite = decoder.s(descriptor);
        // bits records which fields arrived; bit 0 is set when active is read.
        int running = 1;
        int bits = 0;
        boolean active = false;
        while (running != 0) {
            int index = composite.f(descriptor);
            if (index != -1) {
                if (index == 0) {
                    active = composite.x(descriptor, 0);
                    bits = 1;
                    continue;
                }
                // Any index other than 0 throws rather than being skipped.
                ErrorThrowers.throwUnknownField(index);
                return null;
            }
            running = 0;
        }
        composite.m(descriptor);
        return new TypingState(bits, active);
    }

    @Override
    public final ds2[] c() {
        // One entry per field, in descriptor order.
        return new ds2[]{cy.a};
    }

    @Override
    public final yb5 d() {
        return descriptor;
    }
}
