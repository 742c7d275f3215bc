package unnamed

import android.content.Context
import java.io.File

/**
 * The Piper voice files in the downloaded packs: piper-<voice>-<size> hold model.onnx and
 * tokens.txt, piper-espeak holds espeak-ng-data. Ryan and Lessac are looked up only for [extraVoices].
 */
fun loadModelPaths(context: Context, source: CodecKind, extraVoices: Boolean): PreparedModelPaths {
    val store = ModelDownloader2(context)
    fun voice(name: String): Pair<File, File>? =
        "piper-$name-${source.code}".takeIf(store::hasPack)?.let(store::packDir)?.let { File(it, "model.onnx") to File(it, "tokens.txt") }
    val amy = voice("amy")
    if (amy == null || !store.hasPack("piper-espeak")) throw PiperException("Download the Piper voice first")
    val ryan = if (extraVoices) voice("ryan") else null
    val lessac = if (extraVoices) voice("lessac") else null
    return PreparedModelPaths(amy.first, amy.second, ryan?.first, ryan?.second, lessac?.first, lessac?.second,
        File(store.packDir("piper-espeak"), "espeak-ng-data"))
}
