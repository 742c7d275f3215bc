/*
 * Key of name, index and version whose equality ignores the index unless both keys have a
 * non-negative one.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Objects;

public final class TaggedKey {
    public final int index;
    public final String name;
    public final int version;

    public TaggedKey(String str, int i, int i2) {
        this.name = str;
        this.index = i;
        this.version = i2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaggedKey)) {
            return false;
        }
        TaggedKey taggedKey = (TaggedKey) obj;
        int i = taggedKey.version;
        // A negative index acts as a wildcard: ("a", -1, 2) equals ("a", 5, 2), while ("a", 1, 2)
        // and ("a", 5, 2) differ.
        if (this.index >= 0 && taggedKey.index >= 0) {
            return TextUtils.equals(this.name, taggedKey.name) && this.index == taggedKey.index && this.version == i;
        }
        return TextUtils.equals(this.name, taggedKey.name) && this.version == i;
    }

    @Override
    public final int hashCode() {
        // The index is left out of the hash, so keys that are equal under the wildcard rule still
        // hash alike.
        return Objects.hash(this.name, Integer.valueOf(this.version));
    }
}
