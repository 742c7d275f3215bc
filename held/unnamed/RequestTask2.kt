/*
 * Sends an HTTP request, adding a bearer token when asked, checks the response for errors, and
 * hands the body and an optional Location header to a callback. It also sets a plugin's enabled
 * flag under the manager's mutex, then writes and publishes the catalog.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.sync.withLock

/** Sends the request and passes the response body (and, if asked for, its Location header) to [extra]. */
suspend fun send(
    needsAuth: Boolean,
    request: RequestBuilder,
    source: DriveClient,
    extra: (String, location: String?) -> Any?,
    followRedirects: Boolean
): Any? {
    if (needsAuth)
        request.addHeader("Authorization", "Bearer ${source.tokens()}")
    return HttpCall(source.auth, DownloadRequest(request)).execute().use { response ->
        DriveClient.reportResponseError(response)
        // The body is read inside use, so it is consumed before the response is closed; Location
        // is looked up only when followRedirects is true.
        extra(response.body.string(), if (followRedirects) HttpResponse2.header(response, "Location") else null)
    }
}

internal suspend fun PluginManager.updatePlugin(enabled: Boolean, pluginId: String) {
    mutex.withLock {
        if (!enabled) unload(pluginId)
        val current = catalog
        val plugin = current.plugins[pluginId]
        catalog = if (plugin != null) {
            // Enabling clears strikesMs and disabling keeps them; disabledReason is reset either
            // way, and an unknown pluginId leaves the catalog unchanged but still written and
            // published.
            current.copy(plugins = current.plugins + (pluginId to plugin.copy(
                enabled = enabled,
                strikesMs = if (!enabled) plugin.strikesMs else emptyList(),
                disabledReason = null
            )))
        } else {
            current
        }
        CatalogFile.write(paths.catalogFile as File, catalog)
        publishState()
    }
    // Runs after the lock is released; the elvis return exits updatePlugin when the plugin is
    // absent, so scheduling happens only for a known, enabled plugin listing the feature.
    if (enabled && "radio-breaks" in (catalog.plugins[pluginId] ?: return)
            .manifest.features)
        SplitUtils.schedule(context, 0L)
}
