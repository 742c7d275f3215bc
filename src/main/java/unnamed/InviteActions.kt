/*
 * Three ChatViewModel actions. Each asks the repository's pairing service for a fresh code or
 * invite and logs it. It then either puts the result into uiState for display or emits a share
 * event carrying a ready-made message.
 */
package unnamed

internal suspend fun ChatViewModel.showPairingCode() {
    val invite = repository.pairing.createCode()
    DebugLog.log('I', "pairing code made", null)
    uiState.value = PairingCode(invite.code, invite.expiresAt)
}

internal suspend fun ChatViewModel.shareInviteLink() {
    // The shared text appends the invite URL between a fixed lead-in and usage note.
    val invite = repository.pairing.createInvite(86400)
    DebugLog.log('I', "invite link made, for sharing", null)
    val text =
        buildString {
            append("Listen with me on Listenly: ")
            append(invite.url)
            append("\n\nOpen it on your phone with Listenly installed. The link works once.")
        }
    events.tryEmit(ShareContent("Invite to listen together", text))
}

internal suspend fun ChatViewModel.showInviteQr() {
    // Same invite request as the share path, but the URL goes into uiState rather than an event.
    val invite = repository.pairing.createInvite(86400)
    DebugLog.log('I', "invite made, shown as a QR code", null)
    uiState.value = ShowQrItem(invite.url, invite.expiresAt)
}
