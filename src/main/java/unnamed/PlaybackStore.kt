package unnamed

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate yields a single DataStore per process for this file name.
 */
val Context.playbackStore by preferencesDataStore("dyla_playback_state")
