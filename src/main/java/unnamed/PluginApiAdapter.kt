package unnamed

import android.content.SharedPreferences
import com.garmetix.plugin.api.HttpResponse
import com.garmetix.plugin.api.NetworkNotAllowedException
import com.garmetix.plugin.api.PluginHttp
import com.garmetix.plugin.api.PluginSettings
import com.garmetix.plugin.api.PluginStorage
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A plugin's handles into the host. Which role is valid depends on the constructor: the declared
 * hosts, the http client limited to them, or the plugin's storage.
 */
class PluginApiAdapter : PluginHttp, PluginStorage {
    private var hosts: List<String> = emptyList()
    private var client: OkHttpClient? = null
    private var allow: PluginApiAdapter? = null
    private var dataDir: File? = null
    private var bundleDir: File? = null

    constructor(hosts: List<String>) {
        this.hosts = hosts
    }

    constructor(client: OkHttpClient, allow: PluginApiAdapter) {
        this.client = client
        this.allow = allow
    }

    constructor(dataDir: File, bundleDir: File, kind: Byte) {
        this.dataDir = dataDir
        this.bundleDir = bundleDir
    }

    /** A declared "example.com" allows that host only; "*.example.com" allows its subdomains too. */
    fun allows(host: String): Boolean = hosts.any { pattern ->
        val h = host.lowercase()
        if (pattern.startsWith("*.")) h == pattern.drop(2) || h.endsWith(pattern.drop(1)) else h == pattern
    }

    fun isHostAllowed(url: String): Boolean = url.toHttpUrlOrNull()?.host?.let(::allows) == true

    private fun checked(url: String): String {
        val parsed = url.toHttpUrlOrNull() ?: throw NetworkNotAllowedException(url)
        if (allow?.allows(parsed.host) != true) throw NetworkNotAllowedException(url)
        return url
    }

    private suspend fun send(request: Request): HttpResponse = withContext(Dispatchers.IO) {
        client!!.newCall(request).execute().use { response ->
            HttpResponse(response.code, response.headers.toMultimap(), response.body?.bytes() ?: ByteArray(0))
        }
    }

    override suspend fun get(url: String, headers: Map<String, String>): HttpResponse {
        val builder = Request.Builder().url(checked(url))
        headers.forEach { (k, v) -> builder.header(k, v) }
        return send(builder.build())
    }

    override suspend fun post(url: String, body: ByteArray, contentType: String, headers: Map<String, String>): HttpResponse {
        val builder = Request.Builder().url(checked(url)).post(body.toRequestBody(contentType.toMediaTypeOrNull()))
        headers.forEach { (k, v) -> builder.header(k, v) }
        return send(builder.build())
    }

    override val filesDir: File get() = dataDir!!

    /** Files shipped in the package, read from its extracted directory; nothing outside it. */
    override fun openAsset(path: String): InputStream {
        val root = bundleDir!!.canonicalFile
        val file = File(root, path).canonicalFile
        if (!file.path.startsWith(root.path + File.separator) || !file.isFile) throw FileNotFoundException(path)
        return file.inputStream()
    }
}

/** A plugin's settings, kept in its own SharedPreferences [delegate]. */
class DriveSettings : PluginSettings {
    @JvmField
    var delegate: Any? = null

    override fun get(key: String): String? = (delegate as SharedPreferences).getString(key, null)

    override fun set(key: String, value: String?) {
        val editor = (delegate as SharedPreferences).edit()
        if (value == null) editor.remove(key) else editor.putString(key, value)
        editor.apply()
    }

    override fun all(): Map<String, String> =
        (delegate as SharedPreferences).all.mapNotNull { (k, v) -> (v as? String)?.let { k to it } }.toMap()
}
