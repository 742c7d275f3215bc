package unnamed

/** One feed item while PodcastFeedParser reads it. */
class EpisodeBuilder {
    var guid: String = ""
    var title: String = ""
    var description: String = ""
    var pubDate: Long? = null
    var duration: Int? = null
    var imageUrl: String? = null
    var explicit: Boolean = false
    var url: String? = null
        private set
    var mimeType: String? = null
        private set
    var fileSize: Long? = null
        private set

    /** Keeps the item's first audio enclosure: an audio/ type, or an audio file name when no type is given. */
    fun setEnclosure(url: String?, type: String?, length: String?) {
        if (this.url != null) return
        val clean = url?.let { PodcastFeedParser.cleanUrl(it) } ?: return
        val mime = type?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val audio = if (mime != null) mime.startsWith("audio/")
        else PodcastFeedParser.audioExtensionPattern.containsMatchIn(clean.substringBefore('?').substringBefore('#'))
        if (!audio) return
        this.url = clean
        mimeType = mime
        fileSize = length?.trim()?.toLongOrNull()?.takeIf { it > 0 }
    }
}
