/*
 * Groups a voice state with its press, release, level, dismiss and shown callbacks.
 */
package unnamed

data class Talk(
    val state: FriendVoiceState,
    val onPress: () -> Unit,
    val onRelease: () -> Unit,
    val levels: (Any?) -> Unit,
    val onDismiss: () -> Unit,
    val onShown: (Any?) -> Unit,
)
