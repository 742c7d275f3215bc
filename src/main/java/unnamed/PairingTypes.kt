package unnamed

import kotlinx.serialization.Serializable

/** A share link and when its offer expires. */
data class Invite(val expiresAt: Long, val url: String)

/** An offer opened by the invitee: who made it, the code both sides compare, and its keys. */
data class DownloadController(
    val installationId: String,
    val fingerprint: String,
    val compareCode: String,
    val mailbox: String,
    /** The offer key; the answer is sealed under it. */
    val pairSecret: ByteArray,
    /** The secret the friendship keeps. */
    val sharedSecret: String,
)

/** The result of looking at an offer. */
sealed interface OpResult
typealias OfferResult = OpResult
object NoOffer : OpResult
object InvalidOffer : OpResult
object SelfOffer : OpResult

@Serializable
data class AnswerPayload(val fp: String, val tag: String, val ts: Long)

@Serializable
data class KnockPayload(val fp: String, val id: String)

/** A knock matched to a friend. */
data class FriendEntry(val friend: ActionCallbacks, val seenAtMs: Long, val id: String)

/** An offer of ours waiting for its answer. */
@Serializable
data class PendingRequest(val expiresAt: Long, val mailbox: String, val answerToken: String, val pairSecret: String)
