package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal fun EventRelay.relayEvents(): suspend CoroutineScope.() -> Unit = {
    // state the collector carries from one emission to the next
    val latest = Ref.ObjectRef<Any?>()
    source.events.collect(RelayCollector(this@relayEvents, latest))
}
