/*
 * Sync settings in which only allowRetry and allowCache vary between instances; primary,
 * secondary, policy, tag and level get the same values on every construction.
 */
package unnamed

import androidx.compose.ui.window.SecureFlagPolicy as InheritMode
import unnamed.HashCombiner as HashMixer

public class SyncOptions(mask: Int, allowRetry: Boolean, allowCache: Boolean) {
    val primary: Boolean = true
    val secondary: Boolean = true
    val policy: InheritMode = InheritMode.Inherit
    val allowRetry: Boolean = allowRetry
    val allowCache: Boolean = allowCache
    val tag: String = ""
    val level: Byte = 2

    /**
     * allowRetry follows bit value 4 of mask and caching is always on; for example, mask 6 gives 6
     * and 4 = 4, so retry is allowed, while mask 3 gives 0, so it is not.
     */
    constructor(mask: Int) : this(224, (mask and 4) != 0, true)

    // The tag is not part of equality.
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is SyncOptions) {
                if (primary == other.primary && secondary == other.secondary && policy == other.policy &&
                    allowRetry == other.allowRetry && allowCache == other.allowCache && level == other.level
                ) {
                    return true
                }
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Uses the same six fields that equals compares, so tag is left out of both.
        val base = HashMixer.mix(primary.hashCode() * 31, 31, secondary)
        return (HashMixer.mix(HashMixer.mix((policy.hashCode() + base) * 31, 31, allowRetry), 31, allowCache) + level) * 31
    }
}
