/*
 * An immutable set of job constraints built on androidx.work types: required network, charging,
 * device idle, battery and storage flags, and content-URI triggers with their delays. The
 * no-argument constructor gives the no-constraint defaults shared as NONE. The other constructors
 * either copy every field from another instance or take each value directly. Equality, hashing and
 * toString use the unwrapped NetworkRequest instead of its holder.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import android.net.NetworkRequest
import androidx.work.NetworkType
import androidx.work.impl.utils.NetworkRequestCompat as NetworkRequestHolder

class Constraints {
    @JvmField
    val contentTriggerMaxDelayMillis: Long

    @JvmField
    val contentTriggerUpdateDelayMillis: Long

    @JvmField
    val contentUriTriggers: Set<*>

    @JvmField
    val networkRequestHolder: NetworkRequestHolder

    @JvmField
    val networkType: NetworkType

    @JvmField
    val requiresBatteryNotLow: Boolean

    @JvmField
    val requiresCharging: Boolean

    @JvmField
    val requiresDeviceIdle: Boolean

    @JvmField
    val requiresStorageNotLow: Boolean

    /**
     * Unwraps the holder; this is null for the default constraints, because the no-argument
     * constructor wraps null.
     */
    val requiredNetworkRequest: NetworkRequest? get() = networkRequestHolder.wrapped as NetworkRequest?

    constructor() {
		networkRequestHolder = NetworkRequestHolder(null)

		networkType = NetworkType.NOT_REQUIRED

		requiresCharging = false

		requiresDeviceIdle = false

		requiresBatteryNotLow = false

		requiresStorageNotLow = false

		// Both trigger delays default to -1.
		contentTriggerUpdateDelayMillis = -1L

		contentTriggerMaxDelayMillis = -1L

		contentUriTriggers = emptySet<Any?>()
	}

    constructor(other: Constraints) {
		requiresCharging = other.requiresCharging

		requiresDeviceIdle = other.requiresDeviceIdle

		// The copy shares the same holder and trigger-set objects with the source instead of
		// building new ones.
		networkRequestHolder = other.networkRequestHolder

		networkType = other.networkType

		requiresBatteryNotLow = other.requiresBatteryNotLow

		requiresStorageNotLow = other.requiresStorageNotLow

		contentUriTriggers = other.contentUriTriggers

		contentTriggerUpdateDelayMillis = other.contentTriggerUpdateDelayMillis

		contentTriggerMaxDelayMillis = other.contentTriggerMaxDelayMillis
	}

    constructor(networkRequestHolder: NetworkRequestHolder, networkType: NetworkType, requiresCharging: Boolean, requiresDeviceIdle: Boolean, requiresBatteryNotLow: Boolean, requiresStorageNotLow: Boolean, contentTriggerUpdateDelayMillis: Long, contentTriggerMaxDelayMillis: Long, contentUriTriggers: Set<*>) {
		this.networkRequestHolder = networkRequestHolder

		this.networkType = networkType

		this.requiresCharging = requiresCharging

		this.requiresDeviceIdle = requiresDeviceIdle

		this.requiresBatteryNotLow = requiresBatteryNotLow

		this.requiresStorageNotLow = requiresStorageNotLow

		this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis

		this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis

		this.contentUriTriggers = contentUriTriggers
	}

    /**
     * The network request is compared through requiredNetworkRequest, so two distinct holders
     * wrapping equal requests still count as equal.
     */
    override fun equals(other: Any?) = this === other || other is Constraints && (requiresCharging == other.requiresCharging && requiresDeviceIdle == other.requiresDeviceIdle && requiresBatteryNotLow == other.requiresBatteryNotLow && requiresStorageNotLow == other.requiresStorageNotLow && contentTriggerUpdateDelayMillis == other.contentTriggerUpdateDelayMillis && contentTriggerMaxDelayMillis == other.contentTriggerMaxDelayMillis && requiredNetworkRequest == other.requiredNetworkRequest) && networkType == other.networkType && contentUriTriggers == other.contentUriTriggers

    override fun hashCode(): Int {
		// Folds the network type and the four flags with multiplier 31, each true flag adding 1.
		val flagsHash = ((((networkType.hashCode() * 31 + (if (requiresCharging) 1 else 0)) * 31 + (if (requiresDeviceIdle) 1 else 0)) * 31 + (if (requiresBatteryNotLow) 1 else 0)) * 31 + (if (requiresStorageNotLow) 1 else 0)) * 31

		val updateDelay = contentTriggerUpdateDelayMillis

		val maxDelay = contentTriggerMaxDelayMillis

		// Each Long delay is folded as its high half xor its low half. For example, -1 gives (-1
		// xor (-1 ushr 32)).toInt() = 0. The URI-trigger hash is added before the final multiply
		// by 31.
		val result = (contentUriTriggers.hashCode() + ((flagsHash + (updateDelay xor (updateDelay ushr 32)).toInt()) * 31 + (maxDelay xor (maxDelay ushr 32)).toInt()) * 31) * 31

		val request = requiredNetworkRequest

		return result + (request?.hashCode() ?: 0)
	}

    override fun toString() = "Constraints{requiredNetworkType=$networkType, requiresCharging=$requiresCharging, requiresDeviceIdle=$requiresDeviceIdle, requiresBatteryNotLow=$requiresBatteryNotLow, requiresStorageNotLow=$requiresStorageNotLow, contentTriggerUpdateDelayMillis=$contentTriggerUpdateDelayMillis, contentTriggerMaxDelayMillis=$contentTriggerMaxDelayMillis, contentUriTriggers=$contentUriTriggers, }"

    companion object {
        /**
         * Shared instance with no constraints, built by the no-argument constructor.
         */
        @JvmField
        val NONE = Constraints()
    }
}
