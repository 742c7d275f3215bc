/*
 * Snapshot of update settings and status whose toString labels itself State and lists all seven
 * fields in declaration order.
 */
package unnamed

data class UpdateState(
    val current: Version,
    val status: AvailabilityState,
    val autoDownload: Boolean,
    val wifiOnly: Boolean,
    val autoInstall: Boolean,
    val lastCheckedAt: Long?,
    val canInstall: Boolean,
) {
    override fun toString(): String =
        "State(current=$current, status=$status, autoDownload=$autoDownload, wifiOnly=$wifiOnly, " +
            "autoInstall=$autoInstall, lastCheckedAt=$lastCheckedAt, canInstall=$canInstall)"
}
