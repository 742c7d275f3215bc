package unnamed

/** Unique work names. */
object UniqueNames {
    /** One name per pack list, the form UnpluggedPlayer uses: "voice-models:unplugged". */
    @JvmStatic
    fun fromList(packs: List<String>): String = "voice-models:" + packs.joinToString(",")
}
