/*
 * Plain record of a video's metadata and its stream formats.
 */
package unnamed

data class Video(
    val id: String,
    val title: String,
    val channel: String,
    val durationMs: Long,
    val formats: ArrayList<StreamFormat>,
)
