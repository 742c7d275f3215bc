/*
 * Turns a pasted invite link or a typed pairing code into a suspend action that looks up a friend
 * offer through repository.pairing and reports the outcome. An OkResult opens FriendSheet on
 * uiState, with the flag false for links and true for codes. Every other result sets statusMessage
 * instead. Nothing runs until the returned lambda is invoked.
 */
package unnamed

import java.net.URI
import unnamed.ChatViewModel as PlaybackViewModel

// 招待リンクを解決し、結果に応じて画面状態かステータスメッセージを更新する
fun PlaybackViewModel.redeemInput(input: String): suspend () -> Unit = {
    val status = statusMessage
    val pairing = repository.pairing
    // フラグメントが16バイトの鍵
    val link = runCatching { URI(input.trim()) }.getOrNull()
    val rawKey = link?.takeIf { it.scheme == "https" && input.trim().startsWith(pairing.baseUrl) }?.rawFragment?.let { Crypto.decodeBase64(it) }?.takeIf { it.size == 16 }
    val result: OfferResult = if (rawKey == null) InvalidOffer else pairing.checkOffer(Crypto.mailboxId("invite", rawKey), Crypto.deriveKey(rawKey, "dyla-co invite key", 12))
    DebugLog.log('I', "invite link opened: ${result::class.java.simpleName}", null)
    when (result) {
        is OkResult -> uiState.value = FriendSheet(result.offer, false)
        // A link becomes InvalidOffer without any lookup if it is not https, does not start with
        // baseUrl, or has a fragment that does not decode to 16 bytes.
        NoOffer -> status.value = "This invite has been used or has expired. Ask for a new one."
        InvalidOffer -> status.value = "This link isn't a Co. invite."
        SelfOffer -> status.value = "That's your own invite. Send it to a friend."
    }
}

// 6桁のペアリングコードを解決する
fun PlaybackViewModel.redeemCode(code: String): suspend () -> Unit = {
    val status = statusMessage
    val pairing = repository.pairing
    val digits = code.filter { it.isDigit() }
    val result: OfferResult = if (digits.length != 6) InvalidOffer else {
        // Only the digits count, so "12-34 56" becomes 123456; any count other than six skips the
        // lookup as InvalidOffer.
        val (id, key) = pairing.deriveCodeKeys(digits)
        pairing.checkOffer(id, key)
    }
    DebugLog.log('I', "code entered: ${result::class.java.simpleName}", null)
    when (result) {
        is OkResult -> uiState.value = FriendSheet(result.offer, true)
        NoOffer -> status.value = "That code has expired or was used. Ask for a new one."
        InvalidOffer -> status.value = "That's not a pairing code."
        SelfOffer -> status.value = "That's your own code."
    }
}
