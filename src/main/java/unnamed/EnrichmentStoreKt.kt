/*
 * Adds a preferences DataStore, shared per process through the delegate, to every Context.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

// エンリッチメント用の専用DataStore
private const val ENRICHMENT_STORE_NAME = "dyla_enrichment"

val Context.enrichmentStore by preferencesDataStore(name = ENRICHMENT_STORE_NAME)
