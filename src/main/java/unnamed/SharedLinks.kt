package unnamed

/** Finds the link in text shared into the app. */
object SharedLinks {
    private val link = Regex("https?://[^\\s<>\"']+")

    /** The first http(s) link in the text, or null when there is none. */
    fun extract(text: String?): String? = text?.let { link.find(it)?.value?.trimEnd('.', ',', ')', '!', '?') }
}
