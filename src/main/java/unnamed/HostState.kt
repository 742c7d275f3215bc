package unnamed

/** The node's state: stopped, starting, running with its id and home relay, or failed. */
sealed class HostState {
    object STOPPED : HostState()
    object Starting : HostState()
    data class Running(val id: String, val relayUrl: String?) : HostState()
    data class Error(val message: String) : HostState()
}

/** Gives the node's 32-byte secret key. */
typealias IdentityProvider = () -> ByteArray

/** Gives the custom relay URLs; empty means iroh's default relays. */
typealias RelayUrlsProvider = suspend () -> List<String>

/** Receives voice datagrams (type 3) arriving on a link. */
typealias NodeCallback = (CoLink, ByteArray) -> Unit

/** What the node emits: a link that finished its handshake with a friend who dialled in. */
typealias AppEvent = MessageLink
