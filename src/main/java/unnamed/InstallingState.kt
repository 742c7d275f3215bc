/*
 * Availability state for an install in progress, whose equality, hash and text form all derive
 * from the single wrapped release and print as Installing(release=...).
 */
package unnamed

import unnamed.Release as LockHolder

public class InstallingState(public val state: LockHolder) : AvailabilityState {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstallingState) return false
        if (state != other.state) return false
        return true
    }

    override fun hashCode(): Int {
        return state.hashCode()
    }

    override fun toString(): String {
        return "Installing(release=" + state + ')'
    }
}
