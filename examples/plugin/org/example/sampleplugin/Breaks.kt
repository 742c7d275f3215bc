package org.example.sampleplugin

import com.garmetix.plugin.api.RadioBreak
import com.garmetix.plugin.api.RadioBreakSource
import java.io.File

/** Breaks from "<server>/breaks" rows "id, speaker, text", cached by refresh; each is given until heard. */
class Breaks(private val host: Host) : RadioBreakSource {
    private fun cache() = File(host.context.storage.filesDir, "breaks.txt")

    override suspend fun refresh() {
        cache().writeText(host.rows("${host.server}/breaks").joinToString("\n") { it.joinToString("\t") })
    }

    override suspend fun nextBreak(): RadioBreak? {
        if (host.context.settings["breaks"] == "false") return null
        if (!cache().exists()) refresh()
        val heard = host.heardFile().takeIf { it.exists() }?.readLines().orEmpty().toSet()
        val row = cache().readLines().map { it.split('\t') }.firstOrNull { it.size >= 3 && it[0] !in heard } ?: return null
        return RadioBreak(row[0], listOf(RadioBreak.Segment(row[1], row[2])), attribution = "Example")
    }

    override suspend fun onBreakFinished(breakId: String, heard: Boolean) {
        if (heard) host.heardFile().appendText("$breakId\n")
    }

    override val preferredTracksBetweenBreaks: Int get() = 3
}
