package unnamed

/**
 * cached has no default, so it must always be passed, even as null.
 */
data class Unavailable(
    val message: String = "Couldn't reach the package catalog. Installed packages keep working.",
    val cached: PluginCatalog?,
) : PackagesState
