package unnamed

import org.json.JSONArray

/** The text of run [index] of a YouTube text node. */
class RunTextMapper(private val runs: JSONArray, private val kind: Byte) : (Int) -> CharSequence {
    override fun invoke(index: Int): CharSequence = runs.optJSONObject(index)?.optString("text").orEmpty()
}
