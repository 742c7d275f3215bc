/*
 * Splits a source audio file into harmonic and percussive stem files through native code.
 * Arguments are validated first, then the native export runs with a progress listener, and its
 * LongArray result is decoded into a StemExportResult. Error text is fetched from native code only
 * when the export did not report success.
 */
package com.garmetix.engine

import java.io.File

import unnamed.StemExportResult
import com.garmetix.engine.NativeStemSplitter.ProgressListener as StemSplitProgressListener

/** JNI wrapper for native stem export. */
internal class NativeStemSplitter {

    fun splitStems(
        sourcePath: String,
        harmonicPath: String,
        percussivePath: String,
        outputRate: Int,
        listener: StemSplitProgressListener,
    ): StemExportResult {
        // Rates outside 8000 to 192000 throw IllegalArgumentException before any native work
        // starts.
        require(outputRate in 8_000..192_000)
        // Canonical paths are compared, so "out/../song.wav" and "song.wav" count as the same file
        // and a stem can never be written over the source or the other stem.
        require(listOf(sourcePath, harmonicPath, percussivePath).map { File(it).canonicalPath }.distinct().size == 3) {
            "Source and stem paths must be distinct"
        }
        val raw = nativeExportStems(sourcePath, harmonicPath, percussivePath, outputRate, listener)
        // raw[0] is a status where 1 marks success and -1 sets the fourth field; raw[1] is in
        // thousandths, so 2500 becomes 2.5.
        return StemExportResult(
            raw[0] == 1L,
            raw[1] / 1000.0,
            raw[2],
            raw[0] == -1L,
            if (raw[0] == 1L) null else nativeLastExportError(),
        )
    }

    interface ProgressListener {
        fun onProgress(fraction: Float): Boolean
    }

    private external fun nativeExportStems(
        sourcePath: String,
        harmonicPath: String,
        percussivePath: String,
        outputRateHz: Int,
        listener: ProgressListener,
    ): LongArray

    private external fun nativeLastExportError(): String?

    private companion object {
        init {
            System.loadLibrary("dyla_engine") // Loads from the same library as the engine.
        }
    }
}
