/*
 * Wraps an HTTP reply's status, headers and raw body, and any 2xx status counts as success.
 */
package com.garmetix.plugin.api

class HttpResponse(
    val code: Int,
    val headers: Map<String, List<String>>,
    val body: ByteArray,
) {
    val isSuccessful: Boolean get() = code in 200..299
    fun text(): String = String(body, Charsets.UTF_8)
}
