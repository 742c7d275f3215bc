/*
 * Casts the incoming object to an Android Bundle and decodes it with the decoder held by the given
 * BundleSource, returning whatever BundleDecoding produces.
 */
package unnamed;

import android.os.Bundle;

public final class BundleMapper implements Transform {
    public final byte kind;
    public final BundleSource source;

    public BundleMapper(BundleSource source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object apply(Object bundle) {
        byte kind = this.kind;
        BundleSource source = this.source;
        // The cast throws ClassCastException for a non-Bundle input; every kind value, zero or
        // not, reaches the same decode call.
        Bundle b = (Bundle) bundle;
        switch (kind) {
            case 0:
                return BundleDecoding.decode(source.decoder, b);
            default:
                return BundleDecoding.decode(source.decoder, b);
        }
    }
}
