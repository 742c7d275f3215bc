package unnamed

import android.content.Context
import kotlinx.coroutines.flow.Flow

/** Offers the queue the playback service saved last (what "resume" would play) to the screens. */
class PlaybackStatePublisher(private val context: Context, private val repository: PlaybackStateRepository) {
    val saved: Flow<SavedPlaybackState?> get() = repository.savedState
}
