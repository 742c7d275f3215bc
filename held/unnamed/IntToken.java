/*
 * A JSON tree node holding one int value, written out as an integer number token. A shared table
 * of twelve instances covers -1 through 10. Small values take their text from the NumberText
 * string tables, and other values fall back to Integer.toString.
 */
package unnamed;

public final class IntToken extends ValueNode {

    public static final IntToken[] CACHE;
    public final int value;

    // Cached instances for the values -1 through 10
    static {
        // Index i holds the token for i - 1, so CACHE[0] is -1 and CACHE[11] is 10.
        IntToken[] tokens = new IntToken[12];
        CACHE = tokens;
        for (int i = 0; i < 12; i++) {
            tokens[i] = new IntToken(i - 1);
        }
    }

    public IntToken(int i) {
        this.value = i;
    }

    @Override
    public final String asText() {
        String[] positives = NumberText.smallInts;
        int length = positives.length;
        int i = this.value;
        // A negative value always passes this bound and then goes to the negative table below.
        if (i < length) {
            if (i >= 0) {
                return positives[i];
            }
            // Example: value -3 gives i2 = 3, which reads negatives[2]. For Integer.MIN_VALUE, -i
            // is still negative, so i2 - 1 is Integer.MAX_VALUE and the code falls through to
            // Integer.toString.
            int i2 = -i;
            String[] negatives = NumberText.smallNegativeInts;
            if (i2 - 1 < negatives.length) {
                return negatives[i2 - 1];
            }
        }
        return Integer.toString(i);
    }

    @Override
    public final void serialize(JsonGenerator generator, SerializerProvider serializerProvider) {
        generator.writeNumber(this.value);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        return (obj instanceof IntToken) && ((IntToken) obj).value == this.value;
    }

    @Override
    public final JsonToken asToken() {
        return JsonToken.VALUE_NUMBER_INT;
    }

    @Override
    public final int hashCode() {
        // The hash is the raw value, so tokens that are equal always share a hash.
        return this.value;
    }
}
