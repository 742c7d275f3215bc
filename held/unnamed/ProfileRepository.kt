package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class ProfileRepository(context: Context) {
    // One store per process, built on first use under the holder's lock.
    val store: Holder = StoreHolder.store ?: synchronized(StoreHolder) {
        // Checked again inside the lock because another thread may have built the store while this
        // one waited; only the first store built is kept.
        StoreHolder.store ?: run {
            val fallback = Holder(27, DefaultValueFactory(8))
            val fileTask = ContextTask(25, context)
            val migrations = emptyList<Any>()
            val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            val storage = FileStorage(FileSource(fileTask, 0))
            val initTasks = listOf(MigrationStep(4, migrations, null))
            val core = StoreCore(storage, initTasks, fallback, scope)
            Holder(25, Holder(25, core)).also { StoreHolder.store = it }
        }
    }

    /**
     * Each emission is rebuilt into a profile, and distinctUntilChanged drops emissions where
     * other keys changed but the profile stayed equal.
     */
    val profile: Flow<ListenerProfile> = (store.value as PrefsStore).data
        .map(::fromPreferences)
        .distinctUntilChanged()

    suspend fun saveName(raw: String): ListenerProfile? {
        val name = ClipModifiers.normalizeName(raw)
        // A name that normalizes to blank is rejected before any write, so the welcome flag is
        // never set by this path without a name.
        if (name.isBlank()) {
            Logger2.warn("Please enter your name.")
            return null
        }
        val fresh = store.update { prefs ->
            prefs.toMutablePreferences().apply {
                set(listenerNameKey, name)
                set(welcomeCompletedKey, true)
            }
        }
        return fromPreferences(fresh)
    }

    /** Stores [location] and returns the updated profile. */
    suspend fun saveLocation(location: CityLocation): ListenerProfile {
        val fresh = store.update { prefs ->
            prefs.toMutablePreferences().apply {
                set(locationCityKey, location.city)
                set(locationCountryKey, location.country)
                set(locationTzKey, location.timezone)
                set(locationLatKey, location.latitude)
                set(locationLonKey, location.longitude)
            }
        }
        return fromPreferences(fresh)
    }

    companion object {
        @JvmField val listenerNameKey = PrefKey<String>("listener_name")
        @JvmField val welcomeCompletedKey = PrefKey<Boolean>("welcome_completed")
        @JvmField val locationCityKey = PrefKey<String>("location_city")
        @JvmField val locationCountryKey = PrefKey<String>("location_country")
        @JvmField val locationTzKey = PrefKey<String>("location_tz")
        @JvmField val locationLatKey = PrefKey<Double>("location_lat")
        @JvmField val locationLonKey = PrefKey<Double>("location_lon")

        @JvmStatic
        fun fromPreferences(preferences: Storage): ListenerProfile {
            val name = ClipModifiers.normalizeName(preferences[listenerNameKey].orEmpty())
            val city = preferences[locationCityKey].takeUnless { it.isNullOrBlank() }
            // A location exists only when a non-blank city is stored; a missing country or
            // timezone becomes empty, and missing coordinates become 0.0.
            val location = city?.let {
                CityLocation(
                    city = it,
                    country = preferences[locationCountryKey].orEmpty(),
                    timezone = preferences[locationTzKey].orEmpty(),
                    latitude = preferences[locationLatKey] ?: 0.0,
                    longitude = preferences[locationLonKey] ?: 0.0,
                )
            }
            return ListenerProfile(
                name = name,
                completedWelcome = preferences[welcomeCompletedKey] == true && name.isNotBlank(),
                location = location,
            )
        }
    }
}
