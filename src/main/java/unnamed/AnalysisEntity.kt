/*
 * Stored audio analysis for one piece of content, keyed by contentHash. It holds tempo, beat and
 * downbeat data, key, loudness and mix or audible frame positions. Most fields are nullable, and
 * the beat, downbeat and per-beat energy values are raw byte arrays. Identity depends only on the
 * hash, while toString prints every field, including the array contents and a fixed schema
 * version.
 */
package unnamed

import java.util.Arrays

class AnalysisEntity(
	val contentHash: String,
	val sourceSampleRateHz: Int?,
	val analysedAtEpochMs: Long,
	val bpm: Float?,
	val beatConfidence: Float?,
	val beatsPerBar: Int?,
	val downbeatConfidence: Float?,
	val beatsBlob: ByteArray?,
	val downbeatsBlob: ByteArray?,
	val keyTonic: Int?,
	val keyMode: Int?,
	val keyConfidence: Float?,
	val integratedLufs: Float?,
	val loudnessRangeLu: Float?,
	val truePeakDbtp: Float?,
	val energyPerBeatBlob: ByteArray?,
	val mixInFrames: Long?,
	val mixOutFrames: Long?,
	val firstAudibleFrames: Long?,
	val lastAudibleFrames: Long?,
) {
	/**
	 * Two entities with the same contentHash are equal even if every analysis value differs, which
	 * matches hashCode.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		return other is AnalysisEntity && contentHash == other.contentHash
	}

	// The schema version is always 6.
	override fun hashCode(): Int = contentHash.hashCode() * 31 + 6

	/**
	 * contentToString prints each array's elements, or "null" when the array is absent.
	 */
	override fun toString(): String {
		val beatsBlobString = beatsBlob.contentToString()
		val downbeatsBlobString = downbeatsBlob.contentToString()
		// Anchors are never set, so they always print as null.
		val anchorsBlobString = Arrays.toString(null as ByteArray?)
		val energyPerBeatBlobString = energyPerBeatBlob.contentToString()

		return "AnalysisEntity(" +
			"contentHash=$contentHash" +
			", schemaVersion=6" +
			", sourceSampleRateHz=$sourceSampleRateHz" +
			", analysedAtEpochMs=$analysedAtEpochMs" +
			", bpm=$bpm" +
			", beatConfidence=$beatConfidence" +
			", beatsPerBar=$beatsPerBar" +
			", downbeatConfidence=$downbeatConfidence" +
			", beatsBlob=$beatsBlobString" +
			", downbeatsBlob=$downbeatsBlobString" +
			", anchorsBlob=$anchorsBlobString" +
			", keyTonic=$keyTonic" +
			", keyMode=$keyMode" +
			", keyConfidence=$keyConfidence" +
			", integratedLufs=$integratedLufs" +
			", loudnessRangeLu=$loudnessRangeLu" +
			", truePeakDbtp=$truePeakDbtp" +
			", energyPerBeatBlob=$energyPerBeatBlobString" +
			", mixInFrames=$mixInFrames" +
			", mixOutFrames=$mixOutFrames" +
			", firstAudibleFrames=$firstAudibleFrames" +
			", lastAudibleFrames=$lastAudibleFrames" +
			")"
	}
}
