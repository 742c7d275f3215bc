/*
 * Bundles three collections: new friends, new knocks, and new messages by key.
 */
package unnamed

data class Polled(
        val newFriends: List<Any?>,
        val newKnocks: List<Any?>,
        val newMessages: Map<Any?, Any?>
)
