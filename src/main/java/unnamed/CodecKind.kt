package unnamed

/** Piper voice model size; its code names the packs ("piper-amy-low"). */
enum class CodecKind(@JvmField val code: String) { Low("low"), Medium("medium") }
