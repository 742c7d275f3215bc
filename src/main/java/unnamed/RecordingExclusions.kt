/*
 * Keeps a user-editable set of excluded folder names in a preferences DataStore under one
 * string-set key, with built-in lists of recorder and messaging audio folders alongside it. Reads
 * go through excludedFoldersFlow. Each edit reads the stored set, treating a missing key as empty,
 * and writes the changed set back within a single dataStore.edit transaction.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.map

private val Context.dataStore by preferencesDataStore("dyla_library")

class RecordingExclusions(context: Context) {
    companion object {
        val EXCLUDED_FOLDERS_KEY = stringSetPreferencesKey("excluded_folders")

        // Folder names used by voice and call recorder apps
        val recordingFolders = listOf(
                "Recordings",
                "Voice Recorder",
                "CallRecordings", "Call",
                "SoundRecorder",
        )

        val whatsAppFolders = listOf("WhatsApp Audio", "WhatsApp Voice Notes")

        val telegramFolders = listOf("Telegram Audio")

        /**
         * Duplicates across the lists collapse in the set, and this class never writes it to the
         * store.
         */
        val allExcludedFolders: Set<String> = (recordingFolders + whatsAppFolders + telegramFolders).toSet()
    }

    val dataStore: DataStore<Preferences> = context.dataStore

    val excludedFoldersFlow =
            dataStore.data.map { preferences ->
                preferences[EXCLUDED_FOLDERS_KEY] ?: emptySet()
            }

    suspend fun addExcludedFolder(folderName: String) {
        val trimmed = folderName.trim()
        // Names are trimmed first, so " Call " and "Call" are the same entry, and blank names are
        // ignored.
        if (trimmed.isBlank()) return
        dataStore.edit { preferences ->
            preferences[EXCLUDED_FOLDERS_KEY] = (preferences[EXCLUDED_FOLDERS_KEY] ?: emptySet()) + trimmed
        }
    }

    suspend fun removeExcludedFolder(folderName: String) {
        val trimmed = folderName.trim()
        dataStore.edit { preferences ->
            preferences[EXCLUDED_FOLDERS_KEY] = (preferences[EXCLUDED_FOLDERS_KEY] ?: emptySet()) - trimmed
        }
    }

    suspend fun replaceExcludedFolders(folders: List<String>, excluded: Boolean) {
        dataStore.edit { preferences ->
            val current = preferences[EXCLUDED_FOLDERS_KEY] ?: emptySet()
            // Unlike add and remove, these names are not trimmed or checked for blanks.
            preferences[EXCLUDED_FOLDERS_KEY] = if (excluded) current + folders else current - folders.toSet()
        }
    }
}
