package unnamed

// Not of the first commit: the screen a Co view model shows, written from its implementers
// (HomeDestination, EnterCodeStep, FriendChat, SongsSection, ShowQrItem, PairingCode).

/** A Co screen; [title] heads it. */
interface Route {
    val title: String
}
