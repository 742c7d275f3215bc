package unnamed

import kotlinx.coroutines.CoroutineScope

/** Runs [ContextHolder.process] for [request]; variant 0 passes mode 0, any other variant mode 1. */
class LaunchBlock(
    private val holder: ContextHolder,
    private val request: ImageRequest,
    private val variant: Byte,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Every nonzero variant, negative bytes included, selects mode 1.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (variant.toInt()) {
            0 -> holder.process(request, 0)
            else -> holder.process(request, 1)
        }
}
