/*
 * A value wrapper around an int; equality and hashing depend on the int only.
 */
package unnamed;

public final class InputSource {

    public final int value;

    public InputSource(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof InputSource) && this.value == ((InputSource) other).value;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public final String toString() {
        int i = this.value;
        // Example: 1 prints Touch, 2 prints Keyboard, and any other value, including 0, prints
        // Error.
        return i == 1 ? "Touch" : i == 2 ? "Keyboard" : "Error";
    }
}
