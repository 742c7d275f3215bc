/*
 * Holds a serializable value with one boolean, active. One constructor takes a mask of the fields
 * that were present and requires bit 0 for active. The other constructor takes the boolean
 * directly. equals, hashCode and toString depend only on active.
 */
package unnamed;

public final class TypingState implements DefaultsHolder {
    public static final MixCompanion Companion = new MixCompanion();
    public final boolean active;

    public TypingState(int i, boolean z) {
        // Bit 0 marks active as present; if it is absent, throwMissingFieldException is called,
        // and throw null stops the constructor if that call returns.
        if ((i & 1) != 1) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(i, 1, TypingSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.active = z;
    }

    public TypingState(boolean z) {
        this.active = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TypingState) {
            return this.active == ((TypingState) obj).active;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.active);
    }

    @Override
    public final String toString() {
        return "Typing(active=" + this.active + ")";
    }
}
