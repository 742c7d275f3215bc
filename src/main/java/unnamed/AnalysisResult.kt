package unnamed

/** The native analysis of one track (NativeAnalyzer.analyzeFile). */
class AnalysisResult(
    @JvmField val bpm: Float,
    @JvmField val confidence: Float,
    @JvmField val timeSignature: Int,
    @JvmField val gridOffsetSec: Float,
    @JvmField val beatsPerPhrase: Int,
    @JvmField val rampFromStart: Boolean,
    @JvmField val outroRamp: Float,
    @JvmField val introMore: Float,
    @JvmField val harmonicChangeRate: Float,
    @JvmField val dynamicRange: Float,
    @JvmField val phraseEnergies: FloatArray,
    @JvmField val firstDownbeatFrame: Long,
    @JvmField val lastDownbeatFrame: Long,
    @JvmField val phraseTotalFrames: Long,
    @JvmField val phraseAnchorFrame: Long,
    @JvmField val lufs: Float,
    @JvmField val segmentBounds: LongArray,
    @JvmField val segmentKindOrder: LongArray,
    @JvmField val beatPositions: LongArray,
    @JvmField val timingSource: Int,
    @JvmField val tempoMapOffset: Long,
    @JvmField val tempoMapLength: Long,
)
