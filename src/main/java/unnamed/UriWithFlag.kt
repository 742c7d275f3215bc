/*
 * Pairs a Uri with a flag. Equality and hash use both values and require the exact same class.
 */
package unnamed

import android.net.Uri

class UriWithFlag(val enabled: Boolean, val uri: Uri) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UriWithFlag
        if (uri != other.uri) return false
        return enabled == other.enabled
    }

    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + enabled.hashCode()
        return result
    }
}
