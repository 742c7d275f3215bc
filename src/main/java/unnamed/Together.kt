/*
 * Data class holding the state and callbacks for a chat and games with one friend, giving
 * equality, copy and toString over all fifteen properties.
 */
package unnamed

internal data class Together(
    val friend: String,
    val chat: ArrayList<TogetherBubble>,
    val waiting: String?,
    val onSay: (String, String?) -> Unit,
    val onReact: (Long) -> Unit,
    val typing: Boolean,
    val delivered: String?,
    val read: String?,
    val onTyping: (Boolean) -> Unit,
    val onRead: () -> Unit,
    val games: ArrayList<TogetherGameOffer>,
    val onInvite: (TogetherGame) -> Unit,
    val gameActions: GameCallbacks,
    val talk: TogetherTalk,
    val media: ShareLauncher
)
