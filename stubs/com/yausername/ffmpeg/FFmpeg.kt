// Stands for youtubedl-android's FFmpeg (io.github.junkfood02.youtubedl-android:ffmpeg), an Android
// build that can't run on the JVM. A plain stand-in: init succeeds.
package com.yausername.ffmpeg

import android.content.Context

class FFmpeg private constructor() {
    fun init(context: Context) {}

    companion object {
        private val instance = FFmpeg()

        @JvmStatic
        fun getInstance(): FFmpeg = instance
    }
}
