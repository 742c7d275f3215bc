/*
 * Singleton route for the enter-a-code step. Any instance equals any other, which matches the
 * constant hash, and its title differs from its toString.
 */
package unnamed;

public final class EnterCodeStep implements Route {
    public static final EnterCodeStep INSTANCE = new EnterCodeStep();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof EnterCodeStep);
    }

    @Override
    public final String getTitle() {
        return "Enter a code";
    }

    @Override
    public final int hashCode() {
        return -1787455894;
    }

    @Override
    public final String toString() {
        return "EnterCode";
    }
}
