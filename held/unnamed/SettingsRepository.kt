package unnamed

import android.content.Context

class SettingsRepository(context: Context) {

    companion object {
        @JvmField
        val skinKey = PreferenceKey("ipod_skin")
        @JvmField
        val favoriteIdsKey = PreferenceKey("favorite_track_ids")
    }

    val dataStore: PreferenceStore = context.settingsStore

    val skinFlow: MappedFlow = MappedFlow(dataStore.data, 12)

    suspend fun setSkin(skinId: String) {
        dataStore.edit { preferences ->
            preferences[skinKey] = skinId
        }
    }

    val favoriteIdsFlow: MappedFlow = MappedFlow(dataStore.data, 13)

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
                ?.mapNotNull { it.toLongOrNull() }
                ?.toSet()
                ?: emptySet()
            // Ids that are not present are ignored, and duplicates collapse. Removing every id
            // stores an empty string instead of deleting the key.
            val updated = existing - trackIds
            preferences[favoriteIdsKey] = updated.joinToString(",")
        }
    }
}
