package unnamed

// Key wrapper
data class OpaqueKey(val key: String)
