package unnamed

import kotlinx.coroutines.sync.withLock

/**
 * Any pending incoming link is declined before the state is reset.
 */
suspend fun LinkSessionManager.clearState() {
    connectLock.withLock {
        incomingLink?.let { designDeclineInitialProposalUseCase(it) }
        incomingLink = null
        connectionFlow.value = IdleState
    }
}

/**
 * The idle check holds the lock, but the cancel and stopEndpoint run after it is released.
 */
suspend fun LinkSessionManager.stopIfIdle() {
    connectLock.withLock {
        if (connectionFlow.value !is IdleState && connectionFlow.value !is Failed) {
            return
        }
    }
    idleJob?.cancel()
    idleJob = null
    friendRepository.stopEndpoint()
}
