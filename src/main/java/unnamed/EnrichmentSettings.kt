/*
 * Reads and writes three boolean enrichment flags in the preferences DataStore taken from
 * context.enrichmentStore. Each flow maps the stored preferences to one flag and falls back to a
 * default when the key is absent, and each setter edits exactly one key.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Metadata-enrichment settings kept in a preferences DataStore:
 *  - enabled: master on/off
 *  - wifiOnly: only enrich on Wi-Fi
 *  - writeFiles: write enriched tags back to audio files
 */
class EnrichmentSettings(context: Context) {

    val dataStore = context.enrichmentStore

    val enabledFlow: Flow<Boolean> = dataStore.data.map { it[enabledKey] ?: false }
    /**
     * Unlike the other two flags, wifiOnly defaults to true when its key has never been written.
     */
    val wifiOnlyFlow: Flow<Boolean> = dataStore.data.map { it[wifiOnlyKey] ?: true }
    val writeFilesFlow: Flow<Boolean> = dataStore.data.map { it[writeFilesKey] ?: false }

    suspend fun setEnabled(enabled: Boolean) {
        dataStore.edit { it[enabledKey] = enabled }
    }

    suspend fun setWifiOnly(wifiOnly: Boolean) {
        dataStore.edit { it[wifiOnlyKey] = wifiOnly }
    }

    suspend fun setWriteFiles(writeFiles: Boolean) {
        dataStore.edit { it[writeFilesKey] = writeFiles }
    }

    /**
     * These key names are what gets stored; renaming one leaves earlier saved values unread, so
     * the flow falls back to its default.
     */
    companion object {
        val enabledKey = booleanPreferencesKey("enrichment_enabled")
        val wifiOnlyKey = booleanPreferencesKey("enrichment_wifi_only")
        val writeFilesKey = booleanPreferencesKey("enrichment_write_files")
    }
}
