package unnamed

import kotlinx.coroutines.CoroutineScope

/** The Auto-DJ session's hold on the covers cache and the app scope (AudioPlayer's sessionStore). */
class SessionStore(@JvmField val covers: ArtStore, @JvmField val scope: CoroutineScope)
