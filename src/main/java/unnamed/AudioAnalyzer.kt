package unnamed

import android.content.Context

/** The library's audio analyser; the enrichment controller only holds it (its members belong to the library part). */
class AudioAnalyzer(val context: Context)
