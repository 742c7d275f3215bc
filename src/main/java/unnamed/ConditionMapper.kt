package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * The listener's ratings of library tracks (-1 dislike .. 1 like), kept in SharedPreferences
 * "dyla_track_ratings"; the Auto-DJ's picker boosts or holds back tracks by them.
 */
class ConditionMapper(
    private val context: Context,
    private val scope: CoroutineScope,
    private val io: CoroutineDispatcher,
) {
    private val prefs by lazy { context.getSharedPreferences("dyla_track_ratings", Context.MODE_PRIVATE) }

    /** Sets the rating of track [id], clamped to -1..1; 0 removes it. */
    fun rate(id: Long, rating: Float) {
        val r = rating.coerceIn(-1f, 1f)
        prefs.edit().apply { if (r == 0f) remove(id.toString()) else putFloat(id.toString(), r) }.apply()
    }

    /**
     * Takes the library as it now stands (id to title): ratings of tracks no longer in it are
     * dropped, and the ratings of the others are returned.
     */
    suspend fun save(items: List<Pair<Long, String>>): Map<Long, Float> = withContext(io) {
        val ids = items.mapTo(HashSet()) { it.first.toString() }
        val all = prefs.all
        val gone = all.keys.filter { it !in ids }
        if (gone.isNotEmpty() && items.isNotEmpty()) prefs.edit().apply { gone.forEach { remove(it) } }.apply()
        all.entries.mapNotNull { (k, v) -> if (k in ids && v is Float) k.toLong() to v else null }.toMap()
    }
}
