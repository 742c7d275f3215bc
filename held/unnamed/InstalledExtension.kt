package unnamed

data class PluginFile3(
    val manifest: ExtensionManifest,
    val enabled: Boolean,
    val disabledReason: String?,
    val update: ExtensionUpdate?,
) {
    /**
     * The printed name is Installed, not PluginFile3.
     */
    override fun toString(): String =
        "Installed(manifest=$manifest, enabled=$enabled, disabledReason=$disabledReason, update=$update)"
}
