/*
 * Data class of six values that gets generated equals, hashCode and copy.
 */
package unnamed

data class FriendVoiceState(
    val friend: String?,
    val talking: RecordMode,
    val since: Long,
    val friendTalking: Boolean,
    val realtime: Boolean,
    val notice: FriendEvent?,
) {
    /**
     * Overridden to label the output State instead of the class name.
     */
    override fun toString(): String =
        "State(friend=$friend, talking=$talking, since=$since, friendTalking=$friendTalking, realtime=$realtime" +
            ", notice=$notice)"
}
