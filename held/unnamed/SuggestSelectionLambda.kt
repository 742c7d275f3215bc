package unnamed

import android.os.Build
import android.view.textclassifier.TextClassifier
import android.view.textclassifier.TextSelection
import kotlinx.coroutines.sync.withLock

/**
 * Asks the classifier for a selection around the packed start/end range and returns the suggested
 * range packed the same way. It also refreshes the cached classification.
 */
internal suspend fun TextClassifier.suggestSelectionLambda(
    range: Long,
    currentTextClassifier: CachedTextClassifier,
    originalText: CharSequence
): TextClassificationUtils {
    // Define the selection suggestion request
    val request =
        TextSelection.Request.Builder(
            /* text = */ originalText,
            /* startIndex = */ TextClassificationUtils.startOf(range),
            /* endIndex = */ TextClassificationUtils.endOf(range)
        )
            .setDefaultLocales(currentTextClassifier.localeList())
            // Extra request options only on Android 31 and above
            .also {
                if (Build.VERSION.SDK_INT >= 31) {
                    Api31Helper.applyOptions(it)
                }
            }
            .build()

    // Suggest text selection using the classifier
    val textSelection: TextSelection = suggestSelection(request)

    // Pack the suggested start and end into a range
    val selectionRange: Long = SelectionRanges.pack(
        textSelection.selectionStartIndex,
        textSelection.selectionEndIndex
    )

    // If Android version is 31 and the Text Classification result is available, publish it under the lock
    if (Build.VERSION.SDK_INT >= 31 && textSelection.textClassification != null) {
        // On API 31 and above, a classification that comes back with the selection is reused, so
        // no second classifier call is made.
        val newResult = currentTextClassifier.toResult(
            originalText,
            selectionRange,
            textSelection.textClassification!!
        )
        // cachedResult is only written while currentTextClassifier.mutex is held.
        currentTextClassifier.mutex.withLock {
            currentTextClassifier.cachedResult.value = newResult
        }
    } else {
        // Otherwise, classify the suggested range separately
        currentTextClassifier.classifyCached(
            originalText,
            selectionRange,
            this
        )
    }
    // Return the suggested selection range
    return TextClassificationUtils(selectionRange)
}
