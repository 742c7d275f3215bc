package unnamed

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Co's sealing: keys come from HKDF-SHA256, blobs are AES-256-GCM (a fresh nonce before the
 * ciphertext, the purpose tag as associated data) in URL-safe base64; mailbox ids are hashes.
 */
object Crypto {
    private val random = SecureRandom()

    fun randomBytes(n: Int): ByteArray = ByteArray(n).also { random.nextBytes(it) }

    fun encodeBase64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    fun decodeBase64(text: String): ByteArray? = runCatching { Base64.getUrlDecoder().decode(text.trimEnd('=')) }.getOrNull()

    /** The mailbox a secret names for one purpose: nobody without the secret can find it. */
    fun mailboxId(label: String, secret: ByteArray): String =
        encodeBase64(hmac(secret, "dyla-co mailbox $label".toByteArray())).take(32)

    /** A 32-byte key for [info], used with GCM nonces of [nonceBytes] (12). */
    fun deriveKey(secret: ByteArray, info: String, nonceBytes: Int): ByteArray {
        require(nonceBytes == NONCE) { "GCM nonces here are $NONCE bytes" }
        val prk = hmac(ByteArray(32), secret)
        return hmac(prk, info.toByteArray() + byteArrayOf(1))
    }

    fun encrypt(key: ByteArray, clear: ByteArray, tag: String): String {
        val nonce = randomBytes(NONCE)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        cipher.updateAAD(tag.toByteArray())
        return encodeBase64(nonce + cipher.doFinal(clear))
    }

    /** Null when the blob is malformed, sealed under another key or for another purpose. */
    fun decrypt(blob: String, tag: String, key: ByteArray): ByteArray? = runCatching {
        val bytes = decodeBase64(blob)!!
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, bytes, 0, NONCE))
        cipher.updateAAD(tag.toByteArray())
        cipher.doFinal(bytes, NONCE, bytes.size - NONCE)
    }.getOrNull()

    fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun hmac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data) }

    private const val NONCE = 12
}
