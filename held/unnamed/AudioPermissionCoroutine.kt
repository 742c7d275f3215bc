/*
 * Checks that audio recording is allowed and, if so, follows one pointer to decide whether the
 * gesture ended past a distance threshold. Without the permission it only asks for it and returns.
 * If the UI state is disabled it returns with no callbacks. Otherwise it reads a snapshot from the
 * scope after each step it consumes. It reports each crossing of the threshold through onChanged.
 * When the pointer ends, it resets onChanged to false and hands the result and permissionName to
 * the UI state.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

class AudioPermissionCoroutine(
	val context: Context,
	val callbacks: CallbackChannel,
	val analytics: AnalyticsTarget,
	val threshold: Float,
	val onChanged: (Boolean) -> Unit,
	val uiState: MutableState<CallbackHolder>,
	val permissionName: MutableState<String>
) {
	suspend fun run(scope: DelayScheduler) {
		val start = Scheduler.requestTicket(scope)
		if (ModifierLocals.checkPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			callbacks.requestPermission(Manifest.permission.RECORD_AUDIO)
			return
		}
		if (!uiState.value.isEnabled()) {
			return
		}
		(analytics as DefaultAnalyticsTarget).track(0)
		var inside = false
		var currentSnapshot = scope.nextSnapshot(UpdateMode.Main)
		// Follow the pointer that went down first until it is gone or no longer pressed.
		while (true) {
			val tracked = currentSnapshot.pointers.firstOrNull { ClipModifiers.sameId(it.id, start.id) }
			if (tracked != null) {
				// Compares the float stored in the upper 32 bits of each packed position. For
				// example, start 200, current 120 and threshold 50 give 80 > 50, so shouldClose is
				// true.
				val currentMatch = Float.fromBits((start.position shr 32).toInt())
				val trackedPos = Float.fromBits((tracked.position shr 32).toInt())
				// Only movement that lowers this coordinate can pass the threshold, so moving the
				// other way never sets it.
				val shouldClose = (currentMatch - trackedPos) > threshold
				if (shouldClose != inside) {
					inside = shouldClose
					onChanged(inside)
					(analytics as DefaultAnalyticsTarget).track(9)
				}

				if (tracked.ready) {
					tracked.consume()
					currentSnapshot = scope.nextSnapshot(UpdateMode.Main)
					continue
				}
			}
			// Reached when the pointer has gone or is no longer ready. A gesture that ended past
			// the threshold reports false to onResult.
			onChanged(false)
			uiState.value.onResult(!inside, permissionName.value)
			return
		}
	}
}
