/*
 * Saves the episode, a step start time and fifteen untyped slots that
 * PodcastDownloadManager.storeEpisodeFile keeps across its suspension points. When resumed, it
 * stores the outcome and sets the sign bit of label. It then calls storeEpisodeFile again, passing
 * null for the other arguments and itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import com.garmetix.plugin.api.PodcastEpisode
import java.io.IOException
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EpisodeDownloadContinuation(val owner: PodcastDownloadManager, completion: ContinuationImpl) : ContinuationImpl(
    completion
) {

    var episode : PodcastEpisode? = null
    var stepStart : Long = 0

    var tempA: Any? = null
    var tempB: Any? = null
    var tempC: Any? = null
    var tempD: Any? = null
    var tempE: Any? = null
    var tempF: Any? = null
    var tempG: Any? = null
    var tempH: Any? = null
    var tempI: Any? = null
    var tempJ: Any? = null
    var tempK: Any? = null
    var tempL: Any? = null
    var tempM: Any? = null
    var tempN: Any? = null
    var tempO: Any? = null
    var result : Result<Any?> = Result.success(null)

    var label: Int = 0

    /**
     * Lists IOException and NoSuchAlgorithmException so that Java callers see them as checked
     * exceptions when they come out of storeEpisodeFile.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return (owner::storeEpisodeFile as Function4<Any?, Any?, Any?, Any?, Any?>)(null, null, null, this)
    }
}
