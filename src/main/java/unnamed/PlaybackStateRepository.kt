/*
 * Persists the playback queue, position and flags in a preferences store reached through the
 * application context and reads them back as a flow. savePlaybackState writes every key in one
 * edit; savedState turns each stored snapshot into a SavedPlaybackState, or null while no queue is
 * saved. Both queues are stored as comma-joined strings, so ids must not contain commas to survive
 * the round trip.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PlaybackStateRepository(context: Context) {
    private val store = context.applicationContext.playbackStore
    /**
     * An empty saved queue stores a blank string, which reads back as null rather than an empty
     * state; missing keys fall back to index 0, position 0, playWhenReady false and autoDj true.
     */
    val savedState: Flow<SavedPlaybackState?> = store.data.map { prefs ->
        val ids = prefs[queueIdsKey]
        if (ids.isNullOrBlank()) {
            null
        } else {
            SavedPlaybackState(
                queueTrackIds = ids.split(",").filter(String::isNotBlank),
                currentIndex = prefs[currentIndexKey] ?: 0,
                positionMs = prefs[positionMsKey] ?: 0L,
                playWhenReady = prefs[playWhenReadyKey] ?: false,
                autoDj = prefs[autoDjKey] ?: true,
                savedAtEpochMs = prefs[atEpochMsKey] ?: 0L,
                podcastQueue = (prefs[podcastQueueKey] ?: "").split(",").filter(String::isNotBlank),
            )
        }
    }

    suspend fun savePlaybackState(
        queueIds: List<String>,
        currentIndex: Int,
        positionMs: Long,
        playWhenReady: Boolean,
        autoDjEnabled: Boolean,
        atEpochMs: Long = System.currentTimeMillis(),
        podcastQueueIds: List<String>,
    ) {
        // All seven keys are written in a single edit, so a reader never sees a new queue beside
        // an old index.
        store.edit { prefs: MutablePreferences ->
            prefs[queueIdsKey] = queueIds.joinToString(",")
            prefs[currentIndexKey] = currentIndex
            prefs[positionMsKey] = positionMs
            prefs[playWhenReadyKey] = playWhenReady
            prefs[autoDjKey] = autoDjEnabled
            prefs[atEpochMsKey] = atEpochMs
            prefs[podcastQueueKey] = podcastQueueIds.joinToString(",")
        }
    }

    /**
     * These names are the stored keys; renaming one leaves earlier saved values unfound under the
     * new key.
     */
    companion object {
        val queueIdsKey = stringPreferencesKey("saved_queue_ids")
        val currentIndexKey = intPreferencesKey("saved_current_index")
        val positionMsKey = longPreferencesKey("saved_position_ms")
        val playWhenReadyKey = androidx.datastore.preferences.core.booleanPreferencesKey("saved_play_when_ready")
        val autoDjKey = androidx.datastore.preferences.core.booleanPreferencesKey("saved_auto_dj")
        val atEpochMsKey = longPreferencesKey("saved_at_epoch_ms")
        val podcastQueueKey = stringPreferencesKey("saved_podcast_queue")
    }
}
