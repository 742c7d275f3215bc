/*
 * Packs three untyped arguments and a selector byte into one suspend function object, casting the
 * arguments to the types the chosen branch needs only when it is invoked. Kinds 0 and 1 run their
 * block on Dispatchers.IO through withContext, kind 2 calls a repository update directly, and
 * every other value reports a finished radio break.
 */
package unnamed

import com.garmetix.plugin.api.RadioBreakSource
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Suspend task that runs one of four jobs, chosen by [kind]. */
class IoTaskLambda(val firstArg: Any?, val secondArg: Any?, val thirdArg: Any?, val kind: Byte) : suspend () -> Any? {
  /**
   * A wrong argument type for the chosen kind fails with ClassCastException at the cast, before
   * any work starts; kinds 0 and 3+ return Unit, while kinds 1 and 2 return whatever their call
   * yields.
   */
  override suspend operator fun invoke(): Any? = when (kind.toInt()) {
    0 -> {  // DriveFileDownload(accountPicker, file id, dest, callback) in Dispatchers.IO
        val mgr = firstArg as DriveBackupManager
        val accountPicker = mgr.accountPicker
        val fileId = (secondArg as RemoteFile).id
        val dest = thirdArg as File
        // The caller suspends until the download block finishes on the IO dispatcher.
        withContext(Dispatchers.IO, DriveFileDownload(accountPicker, fileId, dest, BackupCallback(mgr, 1)))
        Unit
    }
    1 -> {  // MultiTaskCoroutine(cache, type, "link", task) in Dispatchers.IO
        val cache = firstArg as MediaUploadCache
        val type = secondArg as MediaRef
        val linkObj = thirdArg as MessageLink
        withContext(Dispatchers.IO, MultiTaskCoroutine(cache, type, "link", SuspendTask3(linkObj, cache, type)))
    }
    2 -> {
        val block = firstArg as TrackRepository
        val status = secondArg as String
        val mediaId = thirdArg as String
        block.updateStatus(status, mediaId)
    }
    else -> { // onBreakFinished
        val source = firstArg as RadioBreakSource
        val breakInfo = secondArg as CachedBreak
        // Only BreakStatus.Heard counts as completed; every other status is reported as not
        // completed.
        val completed = (thirdArg as BreakStatus) == BreakStatus.Heard
        source.onBreakFinished(breakInfo.breakId, completed)
        Unit
    }
  }
}
