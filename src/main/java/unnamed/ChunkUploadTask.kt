package unnamed

import okhttp3.Request.Builder as RequestBuilder
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POSTs one chunk of a relay upload. Returns true for 200, 201 and 409 and false for other
 * statuses; throws [ForbiddenException] on 403 and [QuotaExceededException] on 429.
 */
suspend fun uploadChunk(
  client: ApiClient,
  relayId: String,
  index: Int,
  data: ByteArray,
  ttlSeconds: Int,
): Boolean {
  val ttlParam = if (ttlSeconds > 0) "?ttl=$ttlSeconds" else ""
  val req = RequestBuilder().apply {
    url(client.buildUrl("relay/$relayId/chunk/$index") + ttlParam)
    val body = data.toRequestBody(client.mediaType)
    method("POST", body)
  }
  return client.httpClient.newCall(req.build()).execute().use { response ->
    when (response.code) {
      200, 201, 409 -> true
      403 -> throw ForbiddenException()
      429 -> throw QuotaExceededException("The file relay's daily allowance is used up")
      else -> false
    }
  }
}
