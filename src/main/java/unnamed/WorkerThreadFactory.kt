package unnamed

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Daemon worker threads named by what they serve ([kind]). */
class WorkerThreadFactory(private val kind: Byte) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(task: Runnable): Thread =
        Thread(task, "dyla-worker-$kind-${count.incrementAndGet()}").apply { isDaemon = true }
}
