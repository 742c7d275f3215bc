/*
 * Parses a JSON stream description into a Video that keeps only audio-only formats served directly
 * over https. parseFormats turns each qualifying entry of the formats array into a StreamFormat.
 * selectBestFormat then picks from that list by preferred itag, then by fixed fallback itags, then
 * by bitrate. parseExpireTime converts a URL's expire parameter into milliseconds.
 */
package unnamed

import org.json.JSONObject

object StreamFormatUtils {
    /**
     * Accepts exactly 11 characters drawn from letters, digits, underscore and hyphen.
     */
    @JvmField internal val videoIdRegex = Regex("^[A-Za-z0-9_-]{11}$")

    // 指定itag、itag 140、itag 251、m4aの最高abr、全体の最高abrの順で選ぶ
    fun selectBestFormat(formats: ArrayList<StreamFormat>, preferredItag: String?): StreamFormat? = preferredItag?.let { itag -> formats.find { formatName -> formatName.itag == itag } }
        ?: formats.find { format -> format.itag == "140" } ?: formats.find { format -> format.itag == "251" } ?: formats.filter { format -> format.ext == "m4a" }.maxByOrNull { format -> format.abr }
        ?: formats.maxByOrNull { format -> format.abr }

    internal fun isVideoId(value: String): Boolean = videoIdRegex.matches(value)

    // URL中のexpire(Unix秒)からms値を取り出す。取れなければnull
    fun parseExpireTime(url: String): Long? = Regex("[?&]expire=(\\d+)").find(url)?.groupValues?.get(1)?.toLongOrNull()?.times(1000)

    // JSONから音声のみのhttps形式を抽出し、動画情報を組み立てる
    fun parseFormats(json: String): Video {
        val root = JSONObject(json)
        val formats = root.optJSONArray("formats")
        val streamFormats = ArrayList<StreamFormat>()
        // A missing formats array gives zero iterations and an empty format list rather than an
        // error.
        val formatCount = formats?.length() ?: 0
        for (i in 0 until formatCount) {
            val format = formats?.optJSONObject(i)
            val streamFormat = if (format != null) {
                val url = format.optString("url")
                // vcodec must be "none" while acodec is present and not "none".
                val isAudioOnly = format.optString("vcodec") == "none" &&
                    format.optString("acodec").let { codec -> codec.isNotBlank() && codec != "none" }
                // A hyphen in format_id also excludes the entry, even if it is https and
                // audio-only.
                val isPreside = format.optString("protocol") == "https" &&
                    url.startsWith("https://") &&
                    !format.optString("format_id").contains('-') &&
                    isAudioOnly
                if (isPreside) {
                    val ext = format.optString("ext")
                    val itag = format.optString("format_id")
                    // Any extension other than webm, including an empty one, is labelled
                    // audio/mp4.
                    val mime = if (ext == "webm") "audio/webm" else "audio/mp4"
                    // Uses filesize if positive, else filesize_approx if positive, else null;
                    // filesize 0 with approx 5000 gives 5000.
                    val size = format.optLong("filesize", -1).takeIf { size -> size > 0 }
                        ?: format.optLong("filesize_approx", -1).takeIf { size -> size > 0 }
                    // A missing abr becomes 0.0, which ranks that format last in the bitrate
                    // fallbacks of selectBestFormat.
                    StreamFormat(itag, url, mime, size, format.optDouble("abr", 0.0), ext)
                } else {
                    null
                }
            } else {
                null
            }
            if (streamFormat != null) {
                streamFormats.add(streamFormat)
            }
        }
        // A blank channel falls back to uploader, and duration in seconds becomes milliseconds, so
        // 212.5 gives 212500.
        return Video(
            id = root.optString("id"),
            title = root.optString("title"),
            channel = root.optString("channel").ifBlank { root.optString("uploader") },
            durationMs = (root.optDouble("duration", 0.0) * 1000).toLong(),
            formats = streamFormats,
        )
    }
}
