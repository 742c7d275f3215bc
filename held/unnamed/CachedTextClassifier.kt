/*
 * Classifies a span of text with the platform TextClassifier and keeps the newest result in a
 * shared state cell. classifyCached checks that cell under the mutex and returns early when the
 * cached entry matches on timestamp and text. Otherwise it builds and runs the request with the
 * lock released, then stores the new result under the mutex again. toResult pairs each action with
 * an optional icon, and defaultLocales chooses the locales sent with the request.
 */
package unnamed

import android.app.RemoteAction
import android.content.Context
import android.os.LocaleList
import android.view.textclassifier.TextClassification
import android.view.textclassifier.TextClassifier
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.CoroutineContext

class CachedTextClassifier(
    @JvmField val context: CoroutineContext,
    @JvmField val appContext: Context,
    @JvmField val settings: ContextSource,
    @JvmField val localeSource: LocaleSource?,
) : SmartClassifier {
    @JvmField var classifier: TextClassifier? = null
    @JvmField val cacheLock = Any()
    @JvmField val cachedResult: StateCell = StateCells.create(null)
    @JvmField val mutex: Mutex = Mutex()

    suspend fun classifyCached(text: CharSequence, timestamp: Long, classifier: TextClassifier) {
        mutex.lock()
        try {
            val cached = cachedResult.value as ClassificationResult?
            if (cached != null && matchesKey(timestamp, cached.timestamp) && text == cached.text) {
                // On a cache hit this return still passes through the finally block, so the mutex
                // is released.
                return
            }
        } finally {
            mutex.unlock()
        }

        val request = TextClassification.Request.Builder(
            text,
            startIndex(timestamp),
            endIndex(timestamp),
        ).setDefaultLocales(defaultLocales()).build()

        // This runs without the lock held, so two callers that both miss can each classify, and
        // whichever stores last wins.
        val classification = classifier.classifyText(request)
        val result = toResult(text, timestamp, classification)

        mutex.lock()
        try {
            cachedResult.value = result
        } finally {
            mutex.unlock()
        }
    }

    fun toResult(
        text: CharSequence,
        timestamp: Long,
        classification: TextClassification,
    ): ClassificationResult {
        val icons = classification.actions.mapIndexed { index, action ->
            val filteredAction: RemoteAction? = if (index == 0 || action.shouldShowIcon()) action else null
            filteredAction?.icon?.loadDrawable(appContext)
        }
        return ClassificationResult(
            text = text,
            timestamp = timestamp,
            classification = classification,
            icons = icons,
        )
    }

    fun defaultLocales(): LocaleList {
        // Uses the locale source when one was given, otherwise the first locale in the platform's
        // current list.
        return localeSource?.let { localeListOf(it) }
            ?: LocaleList((LocaleDefaults.platform.current().locales[0] as AppLocale).platformLocale)
    }
}
