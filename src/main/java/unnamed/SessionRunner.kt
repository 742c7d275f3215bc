/*
 * Runs one session watch by handing the link, config and job to the manager.
 */
package unnamed

import kotlinx.coroutines.Job

class SessionRunner(
    val engine: LinkSessionManager,
    val remote: MessageLink,
    val cfg: FetchConfig,
    val job: Job,
    val kind: Byte,
) {
    suspend fun run() {
        engine.watchSession(remote, cfg, job)
    }
}
