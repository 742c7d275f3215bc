package unnamed

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import unnamed.ActionCallbacks as StoredFriend
import unnamed.AudioHolder as AudioRepository
import unnamed.DownloadController as PlayerController
import unnamed.MailboxContents as MailboxState
import unnamed.OpResult as OfferCheck

/**
 * Everything that needs the server: creating pairing codes and invites,
 * answering offers, polling for incoming answers, and sending and matching
 * knocks.
 */
class PairingManager(
    private val client: MailboxClient,
    private val store: AudioRepository,
    private val identity: IdentityStore,
    /** Where pending requests are persisted. */
    private val file: File,
) {

    private val clock: () -> Long = System::currentTimeMillis

    val baseUrl: String = "https://app.example/co/i"

    private val json = Json { ignoreUnknownKeys = true }

    /** Knock ids already matched; kept in memory only. */
    private val seenIds = HashSet<String>()

    /** Publish an offer under a random six-digit pairing code, trying up to
     * eight codes before giving up. */
    suspend fun createCode(): TimedCode {
        repeat(8) {
            // "%06d" keeps leading zeros, so 4217 becomes "004217".
            val code = "%06d".format(SecureRandom().nextInt(1_000_000))
            val (mailbox, offerKey) = deriveCodeKeys(code)
            // A failed POST makes this attempt end and a new random code is tried. After eight
            // failures the call throws.
            val expires = postOffer(mailbox, offerKey, 600) ?: return@repeat
            return TimedCode(expires, code)
        }
        throw IOException("No free pairing code: try again")
    }

    /** Publish an offer under a random invite token and return its share
     * link. */
    suspend fun createInvite(ttlSeconds: Int): Invite {
        val token = Crypto.randomBytes(16)
        val mailbox = Crypto.mailboxId("invite", token)
        val offerKey = Crypto.deriveKey(token, "dyla-co invite key", 12)
        val expires = postOffer(mailbox, offerKey, ttlSeconds)
            ?: error("A fresh random invite collided: impossible in practice")
        return Invite(expires, "$baseUrl#${Crypto.encodeBase64(token)}")
    }

    /** Look at the offer published at [mailbox] without sending anything. An
     * offer we cannot open is an invalid link. */
    suspend fun checkOffer(mailbox: String, offerKey: ByteArray): OfferCheck {
        val retrieved = client.fetchMailbox(mailbox)
        // A mailbox that already holds an answer is treated as having no offer.
        if (retrieved == null || retrieved.answer != null) return NoOffer
        val clear = Crypto.decrypt(retrieved.offer ?: return NoOffer, "offer", offerKey)
            ?: return InvalidOffer
        val offer = runCatching {
            json.decodeFromString<Offer>(clear.decodeToString())
        }.getOrNull() ?: return InvalidOffer
        val me = identity().fingerprint
        if (offer.id == me) return SelfOffer
        // Caps the tag at 40 characters, as pollAnswers does too.
        val installationId = offer.name.take(40)
        // Both sides derive the same code from the sorted pair of fingerprints.
        val (first, second) = listOf(me, offer.id).sorted()
        val digest = MessageDigest.getInstance("SHA-256").digest("$first|$second".toByteArray())
        // Reads the first four digest bytes big-endian and masks them to an unsigned value, so the
        // remainder is never negative. For example, bytes 00 0F 42 40 give 1,000,000, which
        // becomes 0 and is shown as "000 000".
        val number = (ByteBuffer.wrap(digest).int.toLong() and 0xffffffffL) % 1_000_000L
        val digits = "%06d".format(number)
        val compareCode = "${digits.take(3)} ${digits.drop(3)}"
        return OkResult(PlayerController(
            installationId,
            offer.id,
            compareCode,
            mailbox,
            offerKey,
            offer.pairSecret,
        ))
    }

    /** Encrypt our identity under the offer key and post it as the answer;
     * on success the new friend is stored and returned. Null when the POST
     * failed: nothing was recorded. */
    suspend fun sendAnswer(c: PlayerController): StoredFriend? {
        val id = identity()
        val clear = AnswerPayload(
            fp = id.fingerprint,
            tag = id.installationTag,
            ts = clock(),
        )
        val body = Crypto.encrypt(
            c.pairSecret,
            json.encodeToString(clear).toByteArray(),
            "answer",
        )
        val posted = client.request(
            "POST",
            "mailbox/${c.mailbox}/answer",
            client.json.encodeToString(Blob(body, null)),
        ) { it.isSuccessful }
        // Nothing is stored when the POST fails.
        if (!posted) return null
        val stored = StoredFriend(
            c.fingerprint,
            c.installationId,
            c.sharedSecret,
            clock(),
        )
        store.saveContact(stored)
        return stored
    }

    /** Check every pending request for an answer: pair with the answered
     * ones, drop the expired ones and keep the rest. Returns the newly paired
     * records. */
    suspend fun pollAnswers(): List<StoredFriend> {
        val pending = loadPending()
        if (pending.isEmpty()) return emptyList()

        // Looks up every pending mailbox in one request.
        val mailboxes = client.postMailboxes(pending.map { it.mailbox })
        val paired = mutableListOf<StoredFriend>()
        val stillPending = mutableListOf<PendingRequest>()

        for (p in pending) {
            // Any missing step gives null and falls through to the expiry check: no answer, bad
            // base64, failed decrypt or unparsable JSON.
            val clear = mailboxes[p.mailbox]?.answer?.let { sealed ->
                Crypto.decodeBase64(p.answerToken)?.let { key -> Crypto.decrypt(sealed, "answer", key) }
            }?.let { bytes ->
                runCatching { json.decodeFromString<AnswerPayload>(bytes.decodeToString()) }.getOrNull()
            }

            when {
                // An answer we can open pairs us, unless it carries our own
                // fingerprint.
                clear != null && clear.fp != identity().fingerprint -> {
                    val stored = StoredFriend(
                        clear.fp,
                        clear.tag.take(40),
                        p.pairSecret,
                        clock(),
                    )
                    store.saveContact(stored)
                    paired.add(stored)
                    // A failed delete is ignored because the friend is already stored and
                    // returned.
                    runCatching { client.deleteMailbox(p.mailbox) }
                }
                // Expired without an answer: forget it.
                p.expiresAt < clock() -> {
                    runCatching { client.deleteMailbox(p.mailbox) }
                }
                else -> stillPending.add(p)
            }
        }

        // Rewrites the whole list, which removes both the paired and the expired requests; an
        // offer posted while the answers were fetched is kept.
        synchronized(this) { savePending(stillPending + (loadPending() - pending.toSet())) }
        return paired
    }

    /** Publish an encrypted knock carrying [id] at [friend]'s knock mailbox.
     * A friend whose secret cannot be read is skipped. Returns [id]. */
    suspend fun sendKnock(friend: StoredFriend, id: String): String {
        // Returns without posting when the friend's secret does not decode.
        val (mailbox, key) = deriveKnockKeys(friend) ?: return id
        val knock = KnockPayload(identity().fingerprint, id)
        val body = Crypto.encrypt(
            key,
            json.encodeToString(knock).toByteArray(),
            "knock",
        )
        // The POST result is ignored, so [id] is returned either way.
        client.request(
            "POST",
            "mailbox/$mailbox/knock",
            client.json.encodeToString(Blob(body, 600)),
        ) { it.isSuccessful }
        return id
    }

    /** Match the knocks in [encounters] against every known friend: a knock
     * counts when it opens with that friend's secret, is at most 10 minutes
     * old, carries that friend's fingerprint and was not matched before
     * ([seenIds]). Presented most recently seen first, one per friend. */
    fun listMatches(encounters: Map<String, MailboxState>): List<FriendEntry> {
        val friends = store.flow.value
        val probes = friends.mapNotNull { friend ->
            deriveKnockKeys(friend)?.let { (token, key) -> Triple(token, key, friend) }
        }
        val me = identity().fingerprint
        val out = mutableListOf<FriendEntry>()
        for ((token, key, friend) in probes) {
            for (e in encounters[token]?.knocks ?: emptyList()) {
                // 600,000 ms is the 10-minute limit. The age check runs before decrypting, so
                // stale knocks cost no crypto work.
                if (clock() - e.seenAtMs > 600_000L) continue
                val clear = Crypto.decrypt(e.blob, "knock", key) ?: continue
                val k = runCatching {
                    json.decodeFromString<KnockPayload>(clear.decodeToString())
                }.getOrNull() ?: continue
                // Short-circuiting means seenIds.add runs only after both fingerprint checks pass,
                // so a knock that fails them never uses up its id. A repeated id makes add return
                // false and is skipped.
                if (k.fp != me && k.fp == friend.id && seenIds.add(k.id)) {
                    out.add(FriendEntry(friend, e.seenAtMs, k.id))
                }
            }
        }
        // distinctBy keeps the first entry per friend, which after the sort is the newest one. The
        // older entries it drops already had their ids added to seenIds, so they never appear
        // later.
        return out.sortedByDescending { it.seenAtMs }
            .distinctBy { it.friend.id }
    }

    /** Publish an encrypted offer at [mailbox] and remember it as pending.
     * Returns its expiry, or null when the POST failed. */
    suspend fun postOffer(mailbox: String, offerKey: ByteArray, ttlSeconds: Int): Long? {
        val id = identity()
        val secret = Crypto.encodeBase64(Crypto.randomBytes(32))
        val offer = Offer(
            clock(),
            id.fingerprint,
            id.installationTag,
            secret,
        )
        val body = Crypto.encrypt(
            offerKey,
            json.encodeToString(offer).toByteArray(),
            "offer",
        )
        val posted = client.request(
            "POST",
            "mailbox/$mailbox/create",
            client.json.encodeToString(CreateRequest(body, ttlSeconds)),
        ) { it.isSuccessful }
        if (!posted) return null

        // For example, a ttl of 600 gives an expiry of now + 600,000 ms.
        val expires = ttlSeconds * 1000L + clock()
        synchronized(this) {
            val p = loadPending()
            savePending(p + PendingRequest(
                expires,
                mailbox,
                Crypto.encodeBase64(offerKey),
                secret,
            ))
        }
        return expires
    }

    fun countActive(): Int {
        val all = loadPending()
        return all.count { it.expiresAt >= clock() }
    }

    fun deriveCodeKeys(code: String): Pair<String, ByteArray> {
        val bytes = "dyla-co code $code".toByteArray()
        // The mailbox and key depend only on the code, so anyone holding the same six digits
        // derives both.
        return Crypto.mailboxId("code", bytes) to Crypto.deriveKey(bytes, "dyla-co code key", 12)
    }

    fun deriveKnockKeys(friend: StoredFriend): Pair<String, ByteArray>? {
        val secret = Crypto.decodeBase64(friend.pairSecret) ?: return null
        return Crypto.mailboxId("knock", secret) to Crypto.deriveKey(secret, "dyla-co knock key", 12)
    }

    @Synchronized
    fun loadPending(): List<PendingRequest> =
        runCatching {
            // A missing or unreadable file, or invalid JSON, yields an empty list.
            val text = file.readText()
            json.decodeFromString<List<PendingRequest>>(text)
        }.getOrDefault(emptyList())

    @Synchronized
    fun savePending(pending: List<PendingRequest>) {
        file.parentFile?.mkdirs()
        val tmp = File(file.parentFile, file.name + ".tmp")
        // Writing to a temporary file and then renaming it keeps readers from seeing a
        // half-written list.
        tmp.writeText(json.encodeToString(pending))
        // When the rename cannot replace the old file, delete it and retry.
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }
}
