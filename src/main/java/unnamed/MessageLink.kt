package unnamed

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** A live link to one friend: frames, datagrams, files and the link's path. */
interface MessageLink {
    var localAddr: ActionCallbacks
    val messages: Flow<DefaultsHolder>
    val pathState: StateFlow<PathInfo>
    val closeReasonFlow: StateFlow<String?>
    val supportsDatagrams: Boolean
    fun trySendDatagram(data: ByteArray): Boolean
    fun openStream(unreliable: Boolean): FetchConfig
    suspend fun close(reason: String)
    /** The friend said goodbye: the link ends without a goodbye of its own. */
    fun notifyLeft(reason: String)
    suspend fun sendFile(name: String, size: Long, file: File, onProgress: (Long) -> Unit): Boolean
    /** Takes the file the friend sends as [name]; it must be [size] bytes. */
    suspend fun receiveFile(name: String, file: File, onProgress: (Long) -> Unit, size: Long)
    suspend fun sendFrame(frame: DefaultsHolder)
}

enum class SourceType { Unknown, Relay, Direct }

/** How a link reaches the peer now, with the round trip in ms when known. */
data class PathInfo(val source: SourceType, val rttMs: Long?)
