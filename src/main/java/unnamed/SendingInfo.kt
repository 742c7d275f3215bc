/*
 * Serializable transfer state for content being sent, keyed by hash, with size, extension and
 * optional via.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class SendingInfo(
  val hash: String,
  val size: Long,
  val ext: String,
  val via: String? = null,
) : TransferState {
  override fun toString(): String = "Sending(hash=$hash, size=$size, ext=$ext, via=$via)"
}
