/*
 * Wraps video-info lookups as suspend blocks.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * Returns fetch failures inside the Result instead of throwing.
 */
internal fun ResolveController.loadInfo(id: String): suspend CoroutineScope.() -> Result<Any?> = {
    runCatching { videoInfoProvider.fetchInfo(id) }
}

/**
 * Throws only when both attempts fail or return null.
 */
internal fun ResolveController.resolve(id: String): suspend CoroutineScope.() -> List<*> = {
    (1..2).firstNotNullOfOrNull { attempt ->
        runCatching { videoInfoProvider.fetchMix(id) }
            .onFailure { error -> Log.w("DylaYouTube", "$id: mix failed (try $attempt): ${error.message}") }
            .getOrNull()
    } ?: error("YouTube gave no songs like this one")
}
