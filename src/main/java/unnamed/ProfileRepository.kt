/*
 * Keeps a listener's name, welcome state and chosen city in one Preferences DataStore that is
 * shared across the process. Reads go through a flow that maps stored keys into a profile. The
 * save methods each write their keys in one atomic update and return the profile built from the
 * written data. Names pass through normalizeName on both write and read, and a blank city means no
 * location at all.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences as Storage
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import unnamed.ListenerLocation as CityLocation

class ProfileRepository(context: Context) {
    // One store per process, built on first use under the holder's lock.
    val store: DataStore<Storage> = StoreHolder.store ?: synchronized(StoreHolder) {
        // Checks again inside the lock, so concurrent first callers all get the store built by
        // whichever one got in first.
        StoreHolder.store ?: run {
            // A corrupt file is replaced with empty preferences, which read back as a blank name,
            // an incomplete welcome and no location.
            val fallback = ReplaceFileCorruptionHandler { emptyPreferences() }
            val migrations = emptyList<androidx.datastore.core.DataMigration<Storage>>()
            val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            PreferenceDataStoreFactory.create(fallback, migrations, scope) { context.preferencesDataStoreFile("dyla_profile") }
                .also { StoreHolder.store = it }
        }
    }

    /**
     * Consecutive profiles that compare equal are dropped, so collectors only see changes.
     */
    val profile: Flow<ListenerProfile> = store.data
        .map(::fromPreferences)
        .distinctUntilChanged()

    suspend fun saveName(raw: String): ListenerProfile? {
        val name = normalizeName(raw)
        // Checked after normalizing, so input made only of white space, such as three spaces, is
        // rejected and nothing is written.
        if (name.isBlank()) {
            Logger2.warn("Please enter your name.")
            return null
        }
        // The name and the welcome flag are written in one update, so readers never see one
        // without the other.
        val fresh = store.updateData { prefs ->
            prefs.toMutablePreferences().apply {
                set(listenerNameKey, name)
                set(welcomeCompletedKey, true)
            }
        }
        // Built from the data this update returned, rather than from a later emission of the flow.
        return fromPreferences(fresh)
    }

    /** Stores [location] and returns the updated profile. */
    suspend fun saveLocation(location: CityLocation): ListenerProfile {
        val fresh = store.updateData { prefs ->
            prefs.toMutablePreferences().apply {
                set(locationCityKey, location.cityName)
                set(locationCountryKey, location.countryCode)
                set(locationTzKey, location.timeZoneId)
                set(locationLatKey, location.latitude)
                set(locationLonKey, location.longitude)
            }
        }
        return fromPreferences(fresh)
    }

    companion object {
        @JvmField val listenerNameKey = stringPreferencesKey("listener_name")
        @JvmField val welcomeCompletedKey = booleanPreferencesKey("welcome_completed")
        @JvmField val locationCityKey = stringPreferencesKey("location_city")
        @JvmField val locationCountryKey = stringPreferencesKey("location_country")
        @JvmField val locationTzKey = stringPreferencesKey("location_tz")
        @JvmField val locationLatKey = doublePreferencesKey("location_lat")
        @JvmField val locationLonKey = doublePreferencesKey("location_lon")

        @JvmStatic
        fun fromPreferences(preferences: Storage): ListenerProfile {
            // A missing name key reads as an empty name.
            val name = normalizeName(preferences[listenerNameKey].orEmpty())
            // A blank or missing city yields no location, even if the coordinate or country keys
            // are present.
            val city = preferences[locationCityKey].takeUnless { it.isNullOrBlank() }
            val location = city?.let {
                CityLocation(
                    cityName = it,
                    countryCode = preferences[locationCountryKey].orEmpty(),
                    timeZoneId = preferences[locationTzKey].orEmpty(),
                    latitude = preferences[locationLatKey] ?: 0.0,
                    longitude = preferences[locationLonKey] ?: 0.0,
                )
            }
            return ListenerProfile(
                name = name,
                welcomeCompleted = preferences[welcomeCompletedKey] == true && name.isNotBlank(),
                location = location,
            )
        }
    }
}

/** The store's one instance per process. */
private object StoreHolder {
    /**
     * Volatile, so the unlocked first read sees a store published by another thread.
     */
    @Volatile var store: DataStore<Storage>? = null
}

/** A name as the app keeps it: trimmed, with inner runs of white space made one space. */
internal fun normalizeName(raw: String): String = raw.trim().replace(Regex("\\s+"), " ")
