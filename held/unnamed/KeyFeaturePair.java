/*
 * Immutable pair of a KeyType and a FeatureType with value equality. equals compares both fields
 * through CollectionUtils.equal, and hashCode hashes the same two fields together. toString labels
 * each value by name through a CodecWrapper.
 */
package unnamed;

import java.util.Arrays;

public final class KeyFeaturePair {
    public final KeyType key;
    public final FeatureType feature;

    public KeyFeaturePair(KeyType keyType, FeatureType featureType) {
        this.key = keyType;
        this.feature = featureType;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof KeyFeaturePair)) {
            return false;
        }
        KeyFeaturePair keyFeaturePair = (KeyFeaturePair) obj;
        return CollectionUtils.equal(this.key, keyFeaturePair.key) && CollectionUtils.equal(this.feature, keyFeaturePair.feature);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes exactly the fields that equals compares, so pairs that are equal always have the
        // same hash code.
        return Arrays.hashCode(new Object[]{this.key, this.feature});
    }

    @Override // java.lang.Object
    public final String toString() {
        CodecWrapper helper = new CodecWrapper(this);
        helper.appendParam(this.key, "key");
        helper.appendParam(this.feature, "feature");
        return helper.toString();
    }
}
