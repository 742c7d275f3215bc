/*
 * Returns the shared ReceiptSerializer instance, typed as a ValueSerializer.
 */
package unnamed;

public final class ReceiptSerializerHolder {
    public final ValueSerializer serializer() {
        return ReceiptSerializer.instance;
    }
}
