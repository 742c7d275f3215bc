package unnamed

/** No enabled plugin offers the capability a request needs. */
class PluginMissingException(message: String) : IllegalStateException(message)
