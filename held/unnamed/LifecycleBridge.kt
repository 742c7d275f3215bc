/*
 * Bridges lifecycle events to coroutine state. Creation launches a job, start opens a latch and
 * resumes a stopped gate, stop marks the gate stopped, and destroy releases it. The latch and the
 * gate each guard their fields with their own lock object. Pause, resume and any-events are
 * ignored.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class LifecycleBridge(
    @JvmField val scope: CoroutineScope,
    @JvmField val pendingResumes: ResumableOwner?,
    @JvmField val stopGate: CacheHolder,
    @JvmField val jobRef: Ref.ObjectRef<*>,
) : LifecycleObserver {

    override fun onStateChanged(source: LifecycleOwner, event: LifecycleEvent) {
        when (event) {
            LifecycleEvent.ON_CREATE -> {
                // UNDISPATCHED runs the job's body on the calling thread up to its first
                // suspension, before onStateChanged returns.
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = RunWithContextJob(jobRef, stopGate, source, this, null)
                )
            }

            LifecycleEvent.ON_START -> {
                if (pendingResumes != null) {
                    val latch = pendingResumes.latch
                    // The latch opens only once, so a second ON_START finds isOpen true and
                    // resumes nothing.
                    synchronized(latch.lock) {
                        val isOpen = synchronized(latch.lock) { latch.isOpen }
                        if (!isOpen) {
                            // Swap the lists so waiters added while resuming go to the fresh list
                            val waiters = latch.awaiters
                            latch.awaiters = latch.spareList
                            latch.spareList = waiters
                            latch.isOpen = true
                            for (i in 0 until waiters.size) {
                                waiters[i].resume(Unit)
                            }
                            waiters.clear()
                        }
                    }
                }
                // onIdle is called only when the gate was stopped, and the flag is cleared under
                // the same lock, so each stop is matched by at most one resume.
                val continuation = synchronized(stopGate.lock) {
                    if (stopGate.isStopped) {
                        stopGate.isStopped = false
                        stopGate.onIdle()
                    } else {
                        null
                    }
                }
                // The resume happens after the lock is released, so the continuation's code does
                // not run while holding stopGate.lock.
                continuation?.resume(Unit)
            }

            LifecycleEvent.ON_STOP -> {
                synchronized(stopGate.lock) {
                    stopGate.isStopped = true
                }
            }

            LifecycleEvent.ON_DESTROY -> {
                stopGate.release()
            }

            LifecycleEvent.ON_PAUSE,
            LifecycleEvent.ON_RESUME,
            LifecycleEvent.ON_ANY -> Unit
        }
    }
}
