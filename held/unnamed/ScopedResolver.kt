/*
 * Resolves a cached value lazily inside a launched child coroutine and shifts it into this node's
 * local coordinates. Nothing is offered until onEvent has set wasNotified.
 */
package unnamed

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ScopedResolver : Node(), Resolvable, Listener {

    private var scope: CacheScopeRef? = null
    private var wasNotified = false

    override val isSelfManaged: Boolean get() = false

    override fun onEvent(event: ReadableSource) {
        wasNotified = true
    }

    override suspend fun runScoped(request: CacheRequest, provider: Provider2) {
        // resolveCached is deferred until scope calls the lambda. coroutineScope returns only
        // after the child finishes, and with a null scope the child does nothing.
        val localValue = { resolveCached(this, request, provider) }
        coroutineScope {
            launch { scope?.resolve(localValue) }
        }
    }

    companion object {
        fun resolveCached(
            resolver: ScopedResolver,
            request: CacheRequest,
            provider: Provider2,
        ): CachedValue? {
            if (!resolver.isAttached || !resolver.wasNotified) return null
            val context = NodeContext.of(resolver)
            val snapshot = request.takeIf { it.node().isAttached }
            if (snapshot == null) return null

            val cached = provider.invoke() as CachedValue?
            if (cached == null) return null

            // Shifts the value by the origin of the request node's bounds in this resolver's
            // context.
            return cached.translate(context.localBoundsOf(snapshot, false).origin())
        }
    }
}
