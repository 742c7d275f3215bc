/*
 * Runs one deferred chunk operation chosen by the kind byte. The first constructor sets kind 3,
 * which downloads a chunk from the relay; the second takes the kind from the caller and flushes a
 * chunk through the holder. Calling the instance runs the operation and returns Unit, the chunk's
 * bytes, or null.
 */
package unnamed

import java.io.IOException

class RelayChunkLoader private constructor(
    private val kind: Byte,
    private val client: ApiClient?,
    private val path: String?,
    private val items: List<*>?,
    private val holder: ConfigHolder?,
    private val code: Int,
    private val changed: Boolean,
) {
    constructor(
        changed: Boolean,
        client: ApiClient,
        path: String,
        code: Int,
    ) : this(3, client, path, null, null, code, changed)

    constructor(
        items: List<*>,
        holder: ConfigHolder,
        code: Int,
        kind: Byte,
    ) : this(kind, null, null, items, holder, code, false)

    // Kinds 0 to 2 flush a chunk when there are items; kind 3 downloads a chunk from the relay.
    suspend operator fun invoke(): Any? {
        when (kind.toInt()) {
            0, 1, 2 -> {
                if (items!!.isNotEmpty()) {
                    // The flush is skipped for an empty item list, and Unit is returned either
                    // way.
                    holder!!.flushChunk(code)
                }
                return Unit
            }
            else -> {
                val client = client!!
                // The keep query is appended after urlFor has built the whole address, so it
                // follows the chunk number, for example relay/p/chunk/7?keep=1.
                val keepSuffix = if (changed) "?keep=1" else ""
                val builder = HttpRequestBuilder()
                builder.url(client.urlFor("relay/" + path + "/chunk/" + code) + keepSuffix)
                val response = HttpCall(client.httpClient, HttpRequest(builder)).execute()

                // use closes the response on every branch, including the throwing ones; a 404
                // returns null rather than raising an exception.
                return response.use {
                    when (it.code) {
                        200 -> it.body.bytes()
                        404 -> null
                        403 -> throw ForbiddenException()
                        else -> throw IOException("Co. relay answered " + it.code)
                    }
                }
            }
        }
    }
}
