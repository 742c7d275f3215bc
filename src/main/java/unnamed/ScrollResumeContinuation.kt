/*
 * Holds four saved values and the result while a PlaylistSync call is suspended. On resume,
 * invokeSuspend stores the result and sets the sign bit of resumeState. It then calls
 * insertPlaylist again with null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Suspension state of PlaylistSync.playlistTracks.
class ScrollResumeContinuation(
    @JvmField val owner: PlaylistSync,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField var savedFirst: Any? = null
    @JvmField var savedSecond: Any? = null
    @JvmField var savedThird: Any? = null
    @JvmField var savedFourth: Any? = null
    @JvmField var savedResult: Any? = null
    @JvmField var resumeState: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        savedResult = result.value
        // The sign bit tells the called function that this is a resume, not a fresh call.
        resumeState = resumeState or Int.MIN_VALUE
        return (owner::insertPlaylist as Function2<Any?, Any?, Any?>)(null, this)
    }
}
