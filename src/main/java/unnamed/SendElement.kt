package unnamed

/** An element waiting to be sent on a channel (SendRequest pairs one with its channel). */
interface SendElement
