package com.garmetix.plugin.api

/**
 * Every call checks its [url] host against `network`; an undeclared host throws
 * NetworkNotAllowedException.
 */
interface PluginHttp {
    /**
     * GET to [url], subject to the plugin's declared `network` hosts. Throws
     * [NetworkNotAllowedException] if the host isn't declared.
     */
    suspend fun get(url: String, headers: Map<String, String> = emptyMap()): HttpResponse

    /**
     * POST [body] with [contentType] to [url]. Same `network` declaration applies;
     * the host check uses [url].
     */
    suspend fun post(
        url: String,
        body: ByteArray,
        contentType: String,
        headers: Map<String, String> = emptyMap(),
    ): HttpResponse
}
