package unnamed

/**
 * Availability state pairing a release with its download progress fraction.
 */
data class Downloading(
    val release: LockHolder,
    val fraction: Float,
) : AvailabilityState
