package unnamed

// Not of the first commit: the hub's handlers for its games and walkie-talkie, written from
// LinkSessionManager's calls. They join the build together with LinkSessionManager.

import kotlinx.coroutines.flow.update
import unnamed.FriendVoiceState as TalkState

/** 7: a game goes to its friend: on the live link when it is theirs, else through their mailbox (30 days). */
class GameTask(private val kind: Int, private val owner: LinkSessionManager, private val unused: Any?) :
    suspend (GameSession, String) -> Unit {
    override suspend fun invoke(game: GameSession, operation: String) {
        val friend = owner.friends.value.firstOrNull { it.id == game.friendId } ?: return
        val packet = GamePacket(game, operation)
        if ((owner.sessionState.value as? ConnectedState)?.friend?.id == friend.id && owner.sendPacket(packet)) return
        val text = CoJson.json.encodeToString(GamePacket.serializer(), packet)
        owner.sender.sendEncrypted(friend, Note(kind = "game", from = owner.node.publicKey(), id = game.id, at = game.updatedAt, text = text), 2592000)
    }
}

/** 0: the session watcher's minute tick drops knocks older than ten minutes; 1: a game's chat line is kept with the friend's chat. */
class ManagerListener(private val owner: LinkSessionManager, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (kind == 0) {
            owner.knocksState.update { l -> l.filter { it.seenAtMs >= System.currentTimeMillis() - 600000L } }
        } else {
            owner.store.add(value as ChatMessage)
        }
    }
}

/** The walkie-talkie's state shows in the session. */
class TalkieListener(private val owner: LinkSessionManager) : (TalkState?) -> Unit {
    override fun invoke(state: TalkState?) = owner.setTalkState(state)
}
