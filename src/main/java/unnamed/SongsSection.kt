/*
 * A route whose title reads "<friend>'s songs" when theirs is true and "My songs" otherwise.
 * Equality and hashCode both use theirs and friend, so two sections showing the same title can
 * still differ.
 */
package unnamed

class SongsSection(val theirs: Boolean, val friend: String) : Route {
    override val title: String = if (theirs) {
        "$friend's songs"
    } else {
        "My songs"
    }

    override fun hashCode(): Int {
        var hash = theirs.hashCode()
        hash = 31 * hash + friend.hashCode()

        return hash
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other !is SongsSection) {
            false
        } else {
            this.theirs == other.theirs && this.friend == other.friend
        }
    }

    override fun toString(): String {
        return "Songs(theirs=$theirs, friend=$friend)"
    }
}
