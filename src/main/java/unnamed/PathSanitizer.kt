package unnamed

import android.os.Environment

/** Folder and file names for files the app saves into the shared media collections. */
object PathSanitizer {
    /** MediaStore relative path under which downloaded episodes go, one folder per show. */
    val baseDirectory: String = Environment.DIRECTORY_PODCASTS + "/"

    /** [name] without characters a file name can't hold, trimmed to 100 characters. */
    fun sanitize(name: String): String =
        name.replace(Regex("""[\\/:*?"<>|\p{Cntrl}]"""), "_").trim().trim('.').take(100).trim()
}

/** MIME type of an audio file extension (".mp3", ".m4a", ".ogg"). */
fun mimeTypeForExtension(ext: String): String = when (ext.lowercase()) {
    ".m4a" -> "audio/mp4"
    ".ogg" -> "audio/ogg"
    ".opus" -> "audio/opus"
    else -> "audio/mpeg"
}
