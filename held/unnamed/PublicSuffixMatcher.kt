/*
 * Finds the registrable domain of a host name, meaning its public suffix plus one more label,
 * using a suffix list that is loaded on first use. The first caller loads the list while the
 * others wait on its latch. The host is then matched against exact, wildcard and exception rules,
 * and the labels in front of the chosen rule are dropped. Null means the host is itself a public
 * suffix.
 */
package unnamed

import java.io.IOException
import java.io.InterruptedIOException
import java.net.IDN

class PublicSuffixMatcher(val database: SuffixListResource) {
    fun findRegistrableDomain(s: String): String? {
        val unicodeDomain = IDN.toUnicode(s)
        val parts: List<String> = unicodeDomain.splitDomain()

        // Load the suffix list once; other callers wait until it is available.
        val loadStarted = database.loadStarted
        // Only the thread that wins the compare-and-set loads. An interrupted read is retried and
        // the interrupt flag is restored afterwards, while any other IOException is kept as
        // loadError.
        if (!loadStarted.get() && loadStarted.compareAndSet(false, true)) {
            var interrupted = false
            try {
                while (true) {
                    try {
                        database.load()
                        break
                    } catch (e: InterruptedIOException) {
                        Thread.interrupted()
                        interrupted = true
                    } catch (e: IOException) {
                        database.loadError = e
                        break
                    }
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
            }
        } else {
            try {
                database.loadLatch.await()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }

        // A failed load leaves bytes null, so every lookup throws, with the stored error as the
        // cause.
        if (database.bytes == null) {
            throw IllegalStateException(
                "Unable to load ${database.resourceName} resource."
            ).apply { initCause(database.loadError) }
        }
        val binaryLabels = Array(parts.size) { encodeUtf8(parts[it]) }
        val exactMatch = (parts.indices).firstNotNullOfOrNull { index ->
            ActionButton.findMatch(database.bytes!!, binaryLabels, index)
        }
        // At each index the label there is replaced by '*' before the lookup, and replacements
        // from earlier indices stay in place.
        val wildcardMatch = if (parts.size > 1) {
            val wildcardLabels = binaryLabels.clone()
            (0 until wildcardLabels.size - 1).firstNotNullOfOrNull { index ->
                wildcardLabels[index] = wildcardLabel
                ActionButton.findMatch(database.bytes!!, wildcardLabels, index)
            }
        } else null
        // Exception rules are checked only when a wildcard rule matched.
        val parentMatch = if (wildcardMatch != null) {
            (0 until parts.size - 1).firstNotNullOfOrNull { index ->
                ActionButton.findMatch(database.exceptionBytes!!, binaryLabels, index)
            }
        } else null

        // An exception rule wins. Otherwise the longer of the exact and wildcard rules is used,
        // with ties going to the wildcard. With no match at all, the default rule '*' is used.
        val resultLabels = when {
            parentMatch != null -> "!$parentMatch".split('.')
            exactMatch != null || wildcardMatch != null -> {
                val exactLabels = exactMatch?.split('.') ?: listOf()
                val wildcardLabels = wildcardMatch?.split('.') ?: listOf()
                if (exactLabels.size > wildcardLabels.size) {
                    exactLabels
                } else {
                    wildcardLabels
                }
            }
            else -> wildcardList
        }
        if (parts.size == resultLabels.size && resultLabels[0][0] != '!') {
            return null
        }
        // For 'a.b.example.com' and rule 'com', the offset is 4 - (1 + 1) = 2, giving
        // 'example.com'. A three-label exception rule on a four-label host gives an offset of 1.
        val firstLabelOffset = if (resultLabels[0][0] == '!') {
            parts.size - resultLabels.size
        } else {
            parts.size - (resultLabels.size + 1)
        }
        return s.splitDomain().asSequence().drop(firstLabelOffset).joinToString(".")
    }

    /**
     * A single trailing dot is ignored, so 'example.com.' splits into two labels.
     */
    private fun String.splitDomain() = split('.').let {
        if (it.last() == "") it.dropLast(1)
        else it
    }

    companion object {
        val defaultInstance = PublicSuffixMatcher(SuffixListResource())

        // "*"
        private val wildcardLabel = Defaults3(byteArrayOf(42))

        private val wildcardList = listOf("*")
    }
}
