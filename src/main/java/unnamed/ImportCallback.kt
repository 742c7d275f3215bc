/*
 * Imports a recorded file into the player's library as a one-shot suspending step run over a
 * coroutine scope. It builds a file name from the title and artist, then hands the file to the
 * settings store. On success it writes the returned track id and a JSON blob of capo, bpm and
 * speed into preferences under the given key.
 */
package unnamed

import android.util.Log
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ImportCallback(
	private val name: String,
	private val artist: String,
	private val player: UnpluggedPlayer,
	private val file: File,
	private val rawDurationMs: Long,
	private val key: String,
	private val capo: Int,
	private val bpm: Float,
	private val speed: Double
) : suspend (CoroutineScope) -> Unit
{
	// Keeps the recording in the library, stores its track id and playback settings, and always deletes the source file.
	override suspend fun invoke(scope: CoroutineScope)
	{
		try
		{
			val trackName: String = name + " - " + (artist.takeIf { it.isNotBlank() } ?: "Unknown")
			// Path-unsafe and control characters become underscores, and the name is cut to 120
			// characters and trimmed before ".opus" is added. For example, title "A/B" with a
			// blank artist gives "A_B - Unknown.opus".
			val fileIdentifier: String = trackName.replace("[\\\\/:*?\"<>|\\p{Cntrl}]".toRegex(), "_").take(120).trim() + ".opus"
			// The stored duration is scaled by the playback speed
			val durationMs = if (rawDurationMs > 0) (rawDurationMs / speed).toLong() else null
			val track = player.settingsStore.importUnplugged(file, fileIdentifier, name, artist, durationMs)
			if (track != null)
			{
				val trackId = track.trackId
				player.prefs.edit().putLong(key, trackId)
					.putString(key + ":meta", JSONObject().put("capo", capo).put("bpm", bpm).put("speed", speed).toString())
					.apply()
				Log.i("DylaUnplugged", "kept \"" + name + "\" in the library (track " + trackId + ")")
			} else
			{
				Log.w("DylaUnplugged", "could not keep \"" + name + "\" in the library")
			}
		} catch (e: CancellationException)
		{
			// Cancellation is rethrown so the coroutine really stops; other failures are only
			// logged.
			throw e
		} catch (e: Exception)
		{
			Log.w("DylaUnplugged", "keeping \"" + name + "\" failed", e)
		} finally
		{
			file.delete()
		}
	}
}
