// Stands for youtubedl-android's YoutubeDL (io.github.junkfood02.youtubedl-android:library). The
// library is served but runs a bundled Android Python build, which can't run on the JVM. A plain
// stand-in: init and update succeed, and every yt-dlp run fails as yt-dlp would with no engine.
package com.yausername.youtubedl_android

import android.content.Context

class YoutubeDL private constructor() {
    enum class UpdateChannel { _STABLE, _NIGHTLY, _MASTER }

    fun init(context: Context) {}

    fun updateYoutubeDL(context: Context, channel: UpdateChannel): Any? = null

    fun execute(request: YoutubeDLRequest, processId: String? = null, callback: ((Float, Long, String) -> Unit)? = null): YoutubeDLResponse =
        throw YoutubeDLException("ERROR: yt-dlp is not available in this build (${request.url})")

    companion object {
        private val instance = YoutubeDL()

        @JvmStatic
        fun getInstance(): YoutubeDL = instance
    }
}

class YoutubeDLException(message: String) : Exception(message)

class YoutubeDLResponse(val out: String)

class YoutubeDLRequest(val url: String) {
    val options = ArrayList<String>()

    fun addOption(name: String): YoutubeDLRequest = apply { options += name }

    fun addOption(name: String, value: String): YoutubeDLRequest = apply { options += listOf(name, value) }
}
