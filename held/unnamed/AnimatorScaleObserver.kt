/*
 * Two suspend helpers that share no state. analyzeBlock holds a permit from repo.semaphore while
 * it analyzes the file at path and stores the outcome under contentHash, returning false when
 * analysis gives nothing. observeAnimatorScale registers a content observer, then reads the global
 * animator duration scale and emits it each time the channel delivers a Unit, and unregisters the
 * observer when that loop stops.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.Settings
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

private suspend fun analyzeBlock(repo: AnalysisRepository, contentHash: String, path: String): Boolean {
  // The finally block returns the permit on every exit path, including cancellation, a null
  // analysis and an exception from analyze or the store.
  repo.semaphore.acquire()
  try {
    val context = currentCoroutineContext()
    // Checking after acquiring stops a job that was cancelled while it waited for a permit from
    // starting the analysis.
    context.ensureActive()
    val analysis = repo.analyze(path) ?: return false
    val context1 = currentCoroutineContext()
    // A second check after analyze keeps a cancelled job from writing its result.
    context1.ensureActive()
    // Mix points are kept only when confidence is at least 0.05; at 0.04, mixInFrames and
    // mixOutFrames are stored as null.
    val mixValid = analysis.mixConfidence >= 0.05f
    // Key fields become null when keyDetected() is null, loudness at or below -70 becomes null,
    // and per-beat energy is stored times 100 and truncated, so 0.237 becomes 23.
    DatabaseRunner.perform(repo.fileStore.database, false, true, StoreTask(repo.fileStore, AnalysisEntity(
        contentHash = contentHash,
        sampleRate = analysis.sampleRateHz,
        analyzedAtMillis = System.currentTimeMillis(),
        bpmRaw = analysis.bpm,
        bpmConfidence = analysis.beatConfidence,
        beatsPerBar = analysis.beatsPerBar,
        downbeatConfidence = analysis.downbeatConfidence,
        beatsBlob = StateFactory.toBlob(analysis.beats),
        downbeatsBlob = StateFactory.toBlob(analysis.downbeats),
        keyTonicRaw = if (analysis.keyDetected() == null) null else analysis.keyTonic,
        keyMinor = if (analysis.keyDetected() == null) null else (if (analysis.isMinor) 1 else 0),
        keyConfidence = analysis.keyConfidence,
        integratedLufs = if (analysis.integratedLufs > -70.0F) analysis.integratedLufs else null,
        loudnessRangeLu = analysis.loudnessRangeLu,
        truePeakDbtp = analysis.truePeakDbtp,
        energyPerBeatBlob = if (analysis.energyPerBeat.isEmpty()) null else StateFactory.toBlob(LongArray(analysis.energyPerBeat.size) { analysis.energyPerBeat[it].times(100f).toLong() }),
        mixInFrames = if (mixValid) analysis.mixInFrames else null,
        mixOutFrames = if (mixValid) analysis.mixOutFrames else null,
        audibleInFrames = analysis.firstAudibleFrames,
        audibleOutFrames = analysis.lastAudibleFrames,
    ), 1))
    return true
  } finally {
    repo.semaphore.release()
  }
}

/**
 * 可以观察到 Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
 */
private suspend fun observeAnimatorScale(
  collector: FlowCollector<Float>,
  contentResolver: ContentResolver,
  uri: Uri,
  channelContentObserver: ChannelContentObserver,
  channel: Channel<Unit>,
  context: Context,
) {
  // Unregistering in finally removes the observer whether the loop ends with the channel, with
  // cancellation or with a failed emit.
  contentResolver.registerContentObserver(uri, false, channelContentObserver)
  try {
    for (unit in channel) {
      // The value is read fresh for each signal, and 1f is used when the setting is absent.
      val a = Settings.Global.getFloat(
        context.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE,
        1f
      )
      collector.emit(a)
    }
  } finally {
    contentResolver.unregisterContentObserver(channelContentObserver)
  }
}
