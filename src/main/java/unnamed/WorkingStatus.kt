/*
 * A progress status with a label and an optional fraction, equal when both fields match.
 */
package unnamed

class WorkingStatus(
	val what: String,
	val fraction: Float? = null,
) : BackupStatus {
	override fun equals(other: Any?): Boolean {
		return if (this === other) {
			true
		} else if (other !is WorkingStatus) {
			false
		} else if (this.what != other.what) {
			// Boxed equals makes NaN match NaN and keeps 0.0 and -0.0 unequal.
			false
		} else if ((fraction as Any?) != (other.fraction as Any?)) {
			// compared as boxed values, by equals()
			false
		} else {
			true
		}
	}

	override fun hashCode(): Int {
		return what.hashCode() * 31 + (fraction?.hashCode() ?: 0)
	}

	override fun toString(): String {
		return "Working(what=${this.what}, fraction=${this.fraction})"
	}
}
