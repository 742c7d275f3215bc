/*
 * Runs one of two background jobs chosen by mode: nonzero collects distinct skin values into a
 * LauncherIconCollector, zero starts library analysis once.
 */
package unnamed

import android.util.Log
import com.garmetix.app.DylaApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.distinctUntilChanged
import unnamed.LauncherIconCollector as AppInfoCollector

class BackgroundWarmupTask(private val app: DylaApplication, private val mode: Byte) {

    suspend fun run() {
        if (this.mode.toInt() != 0) {
            this.app.skinPreferences.skinFlow.distinctUntilChanged().collect(AppInfoCollector(5.toByte(), app))
            return
        }
        try {
            this.app.analysisScheduler.runLibraryAnalysis(true)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            Log.w("DylaAnalysis", "Background analysis could not be scheduled", error)
        }
    }
}
