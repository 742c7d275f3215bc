package unnamed

// State in which a plugin catalog is available.
data class Available(val catalog: PluginCatalog) : PackagesState
