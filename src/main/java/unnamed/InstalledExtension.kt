/*
 * Immutable record of one installed extension: its manifest, enabled flag, optional reason it is
 * disabled and optional pending update.
 */
package unnamed

data class InstalledExtension(
    val manifest: ExtensionManifest,
    val enabled: Boolean,
    val disabledReason: String?,
    val update: ExtensionUpdate?,
) {
    /**
     * The printed name is Installed, not InstalledExtension.
     */
    override fun toString(): String =
        "Installed(manifest=$manifest, enabled=$enabled, disabledReason=$disabledReason, update=$update)"
}
