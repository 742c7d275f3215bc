package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey as PreferenceKey
import androidx.datastore.preferences.preferencesDataStore
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/** The app's settings file (skin, favourites); one DataStore per process. */
val Context.settingsStore by preferencesDataStore("dyla_settings")

class SettingsRepository(context: Context) {

    companion object {
        @JvmField
        val skinKey = PreferenceKey("ipod_skin")
        @JvmField
        val favoriteIdsKey = PreferenceKey("favorite_track_ids")
    }

    val dataStore: DataStore<Preferences> = context.settingsStore

    val skinFlow: Flow<String> = dataStore.data.map { it[skinKey] ?: ColorSchemes.DEFAULT.id }

    suspend fun setSkin(skinId: String) {
        dataStore.edit { preferences ->
            preferences[skinKey] = skinId
        }
    }

    val favoriteIdsFlow: Flow<Set<Long>> = dataStore.data.map { prefs -> prefs[favoriteIdsKey]?.split(",")?.mapNotNull { it.toLongOrNull() }?.toSet() ?: emptySet() }

    /**
     * Every favourite as stored: a numeric entry is a library track ("local"), any other entry the
     * URL of a favourite from elsewhere ("url").
     */
    val allFavoriteEpisodes: Flow<List<FavoriteEntry>> = dataStore.data.map { prefs ->
        prefs[favoriteIdsKey]?.split(",").orEmpty().filter { it.isNotBlank() }.map {
            if (it.toLongOrNull() != null) FavoriteEntry("local", null) else FavoriteEntry("url", it)
        }
    }

    /** The favourite track ids now stored; reads the file, so not on the main thread. */
    val currentTrackIds: Set<Long> get() = runBlocking { favoriteIdsFlow.first() }

    /**
     * Non-numeric entries are ignored, and a missing key gives false. For "5,x,9", asking for 9
     * gives true.
     */
    suspend fun containsTrackId(trackId: Long): Boolean {
        var contained = false
        dataStore.edit { preferences ->
            contained = preferences[favoriteIdsKey]
                ?.split(",")
                ?.mapNotNull { it.toLongOrNull() }
                ?.let { trackId in it }
                ?: false
        }
        return contained
    }

    suspend fun removeTrackIds(trackIds: ArrayList<Long>) {
        // An empty list returns without opening an edit.
        if (trackIds.isEmpty()) return
        dataStore.edit { preferences ->
            val existing = preferences[favoriteIdsKey]
                ?.split(",")
                ?.filter { it.isNotBlank() }
                ?.toSet()
                ?: emptySet()
            // Ids that are not present are ignored, and duplicates collapse; URL entries stay.
            // Removing every entry stores an empty string instead of deleting the key.
            val updated = existing.filter { it.toLongOrNull() !in trackIds }
            preferences[favoriteIdsKey] = updated.joinToString(",")
        }
    }

    // settings:
    /** Adds the ids to the favourites, keeping the stored entries (URLs included). */
    suspend fun addTrackIds(trackIds: List<Long>) {
        if (trackIds.isEmpty()) return
        dataStore.edit { preferences ->
            val existing = preferences[favoriteIdsKey]?.split(",")?.filter { it.isNotBlank() }.orEmpty()
            preferences[favoriteIdsKey] = (existing + trackIds.map { it.toString() }).distinct().joinToString(",")
        }
    }

    // shell: the now-playing favourite (MainViewModel.onToggleFavorite)
    /** Adds the track to the favourites or takes it out; true when it is a favourite now. */
    suspend fun toggleTrackId(trackId: Long): Boolean {
        val toggled = Ref.BooleanRef()
        dataStore.edit(ToggleItemLambda(trackId, toggled))
        return toggled.element
    }
}

/** One entry of the favourites: where it comes from and, unless a library track, its URL. */
data class FavoriteEntry(val source: String, val url: String?)
