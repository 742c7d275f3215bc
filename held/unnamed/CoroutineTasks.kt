/*
 * Small suspend extension tasks, each acting on the state of its receiver. The cache trim runs
 * entirely under the cache's lock. The config and update fetches make an HTTP call, close the
 * response and decode the JSON body. The catalog and favorites tasks start background fetches with
 * scope.launch and do not wait for them.
 */
package unnamed

import android.view.textclassifier.TextClassificationContext
import android.view.textclassifier.TextClassificationManager
import android.view.textclassifier.TextClassifier
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch

/**
 * Returns early unless the cache is opened and not closed; a failed index read only sets
 * failedLoad, and trimming is still attempted.
 */
suspend fun DiskCache.trimCache() {
    synchronized(lock) {
        if (!opened || closed) return

        try {
            readIndex()
        } catch (_: IOException) {
            failedLoad = true
        }

        try {
            // For example, size 1999 skips trimming while 2000 triggers it.
            if (size >= 2000) {
                trimToSize()
            }
        } catch (_: IOException) {
            failedTrim = true
            // Further journal writes go nowhere after a failed trim.
            journal = SinkBuffer(NullSink())
        }
    }
}

/**
 * Any value other than ALLOWED counts as denied.
 */
suspend fun AccessResult.isDenied(): Boolean = this != AccessResult.ALLOWED

suspend fun ApiClient.fetchConfig(): AppConfig {
    val builder = RequestBuilder()
    builder.url(endpoint("config"))
    val request = DownloadRequest(builder)
    return HttpCall(http, request).execute().use { response ->
        if (!response.successful)
            throw IOException("Co. config answered ${response.statusCode}")
        json.decodeFromString(
            AppConfig.serializer(),
            response.body.string(),
        )
    }
}

suspend fun RootCheck.validate() {
    runCheck()
}

suspend fun CachedTextClassifier.startClassifierSession(): TextClassifier {
    val ctx = appContext
    val type = settings
    val tcm = ctx.getSystemService(TextClassificationManager::class.java)
    val widget =
        when (type) {
            Widget.EDITTEXT -> TextClassifier.WIDGET_TYPE_EDITTEXT
            Widget.TEXTVIEW -> TextClassifier.WIDGET_TYPE_TEXTVIEW
        }
    return tcm.createTextClassificationSession(
        TextClassificationContext
            .Builder(ctx.packageName, widget)
            .build(),
    ).also { classifier = it }
}

suspend fun PluginManager.loadPluginCatalog() {
    // runCatching turns any failure, including source.file not being a File, into null, so catalog
    // and refresh are skipped. The launch below runs either way.
    runCatching { PlaylistStore.parse((source.file as File).readText()) }
        .getOrNull()
        ?.let {
            catalog = it
            refresh()
        }
    scope.launch { fetchAndPersist() }
}

suspend fun MultiHolder.splitFromHolder() {
    value.favoritesRepository.apply {
        scope.launch { fetchAndPersist() }
    }
}

suspend fun UnpluggedPlayer.clearUnplugged() {
    // Returns if no "unplugged" entry exists; otherwise deletes it, each listed file and its
    // ".part" sibling, then flushes.
    val g = modelManager.index().entries["unplugged"] ?: return
    modelManager.fileFor("unplugged").delete()
    for (f in g.files) {
        modelManager.pathFor(f).apply {
            delete()
            File("$path.part").delete()
        }
    }
    modelManager.flush()
}

suspend fun ModelDownloader.checkForUpdate(): LockHolder? {
    val builder = RequestBuilder()
    builder.url("https://updates.example/public/api/app/latest")
    builder.header("Accept", "application/json")
    val request = DownloadRequest(builder)
    return HttpCall(client, request).execute().use { response ->
        if (!response.successful)
            throw IOException("Update check answered ${response.statusCode}")
        // Only releases with a sane size, a valid digest and an allowed URL are offered.
        val update = json.decodeFromString(UpdateResponse.serializer(), response.body.string()).release
            ?.takeIf { it.versionCode > 0L }
            ?.takeIf { it.size in 1L..629_145_600L }
            ?.takeIf { ModelDownloader.HEX_SHA256_PATTERN.matches(it.sha256) }
            ?.takeIf { it.url.startsWith("https://") || ModelDownloader.LOCAL_URL_PATTERN.containsMatchIn(it.url) }
        update
    }
}

suspend fun ChannelGate.resetChannelGate() {
    reset()
}

suspend fun ViewAttachListener.detachListener() {
    // The attach listener is removed only when a lifecycle exists; binding is cleared even if it
    // was already null.
    val bindingopt = binding
    if (bindingopt != null) {
        val lifecycleopt = bindingopt.cycle
        bindingopt.watchContainer.cancel()
        val listener = bindingopt.attachListener
        if (listener != null && lifecycleopt != null) {
            lifecycleopt.removeObserver(listener)
        }
        lifecycleopt?.removeObserver(bindingopt)
    }
    binding = null
}
