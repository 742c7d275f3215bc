package org.example.sampleplugin

import com.garmetix.plugin.api.DownloadedAudio
import com.garmetix.plugin.api.ImportItem
import com.garmetix.plugin.api.ImportPreview
import com.garmetix.plugin.api.ImportProgress
import com.garmetix.plugin.api.ImportSummary
import com.garmetix.plugin.api.LibraryImport
import com.garmetix.plugin.api.LinkImporter
import com.garmetix.plugin.api.TrackMetadata
import java.io.File

/** Links ".../playlist/<name>": a title line, then "id, title, artist, durationMs" rows; audio at ".../<id>". */
class Links(private val host: Host) : LinkImporter {
    override fun canHandle(url: String): Boolean = url.startsWith("http") && "/playlist/" in url

    override suspend fun preview(url: String): ImportPreview {
        val rows = host.rows(url)
        val items = rows.drop(1).map { ImportItem(it[0], it[1], it[2], durationMs = it[3].toLong()) }
        return ImportPreview(rows.first()[0], isCollection = true, collectionId = url, items = items)
    }

    override suspend fun import_(url: String, selected: Set<String>, progress: ImportProgress): ImportSummary {
        val preview = preview(url)
        val library = host.context.service(LibraryImport::class.java)
            ?: return ImportSummary(0, selected.size, listOf("no library access"))
        val chosen = preview.items.filter { it.id in selected }
        val failures = ArrayList<String>()
        val imported = chosen.mapIndexedNotNull { index, item ->
            if (progress.cancelled) return@mapIndexedNotNull null
            progress.item(index, chosen.size, item.title, 0f)
            val meta = TrackMetadata(item.title, item.artist, preview.title, index + 1, item.durationMs)
            runCatching {
                library.existing(meta) ?: run {
                    val audio = host.context.http.get("$url/${item.id}")
                    if (!audio.isSuccessful) error("${item.title}: ${audio.code}")
                    val file = File(host.context.storage.filesDir, "${item.id}.mp3").apply { writeBytes(audio.body) }
                    library.add(DownloadedAudio(file), meta)
                }
            }.onFailure { failures += it.message ?: item.title }.getOrNull()
        }
        library.fileUnderPlaylist(url, preview.title, null, imported)
        return ImportSummary(imported.size, chosen.size - imported.size, failures)
    }
}
