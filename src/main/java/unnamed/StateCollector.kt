/*
 * Serves three flows with one collector, picking its branch by kind: 0 redeems an invite code, 1
 * opens a chat with a known friend, and any other kind sends song-related screens home when a
 * value other than ConnectedState arrives. Null values do nothing in branches 0 and 1.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ChatViewModel as PlaybackViewModel

class StateCollector(
    private val owner: PlaybackViewModel,
    private val kind: Byte,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind.toInt()) {
            0 -> {
                val code = value as String?
                if (code != null) {
                    // The link is taken once: a later Co page doesn't redeem it again.
                    owner.repository.pendingInvite.compareAndSet(code, null)
                    owner.repository.errorState.value = null
                    // errorState is cleared before the redeem action starts, so a stale error is
                    // not shown beside the new attempt.
                    owner.launchAction(owner.redeemInput(code))
                }
            }
            1 -> {
                val peerVaeId = value as String?
                val repo = owner.repository
                if (peerVaeId != null) {
                    // If the id is not in the current friends list, neither the notice nor the
                    // screen changes.
                    val match = repo.friends.value.firstOrNull { it.id == peerVaeId }
                    if (match != null) {
                        repo.noticeState.value = null
                        owner.uiState.value = FriendChat(match)
                    }
                }
            }
            else -> if (value !is ConnectedState) {
                val state = owner.uiState
                val current = state.value
                // Only these three screens fall back to HOME; any other screen stays as it is.
                if (current is SongsSection || current is PlaySong || current is HostSentinel) {
                    state.value = HomeDestination.HOME
                }
            }
        }
    }
}
