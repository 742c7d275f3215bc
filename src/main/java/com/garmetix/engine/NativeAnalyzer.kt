package com.garmetix.engine

import unnamed.AnalysisResult

/** Interface to the native (C++) music analysis engine. */
internal class NativeAnalyzer {

    /** Analyzes [pcmFilePath] natively. Returns null when the native result is missing or malformed. */
    fun analyzeFile(pcmFilePath: String): AnalysisResult? {
        val out = nativeAnalyzeFile(pcmFilePath) ?: return null
        // The header is 23 slots and slot 0 must be exactly 1. Any other value, or a shorter
        // array, means there is no result.
        if (out.size < 23 || out[0] != 1L) return null
        val nBeats = out[8].toInt()
        val nBars = out[9].toInt()
        val nPhrases = out[16].toInt()
        val nSeg = out[22].toInt()
        // The variable-length arrays follow the 23-slot header in this order.
        val barsStart = 23 + nBeats
        val phrasesStart = barsStart + nBars
        val segStart = phrasesStart + nPhrases
        // Checks that the counts declared in the header fit the array. For example, nBeats=4,
        // nBars=2, nPhrases=1 and nSeg=3 give barsStart=27, phrasesStart=29 and segStart=30, so at
        // least 33 slots are required.
        if (out.size < segStart + nSeg) return null
        // Float fields arrive as milli-units and are restored below.
        return AnalysisResult(
            bpm = out[1] / 1000f,
            confidence = out[2] / 1000f,
            timeSignature = out[3].toInt(),
            gridOffsetSec = out[4] / 1000f,
            beatsPerPhrase = out[10].toInt(),
            rampFromStart = out[11] == 1L,
            outroRamp = out[12] / 1000f,
            introMore = out[13] / 1000f,
            harmonicChangeRate = out[14] / 1000f,
            dynamicRange = out[15] / 1000f,
            phraseEnergies = FloatArray(nPhrases) { out[phrasesStart + it] / 1000f },
            firstDownbeatFrame = out[17],
            lastDownbeatFrame = out[18],
            phraseTotalFrames = out[19],
            phraseAnchorFrame = out[20],
            lufs = out[21] / 1000f,
            segmentBounds = LongArray(nSeg) { out[segStart + it] },
            segmentKindOrder = LongArray(nBeats) { out[23 + it] },
            beatPositions = LongArray(nBars) { out[barsStart + it] },
            timingSource = out[5].toInt(),
            tempoMapOffset = out[6],
            tempoMapLength = out[7]
        )
    }

    companion object {
        init {
            // Loads on first use of the class. A load failure surfaces as an initializer error,
            // not as a null result.
            System.loadLibrary("dyla_engine")
        }
    }

    private external fun nativeAnalyzeFile(pcmFilePath: String): LongArray?
}
