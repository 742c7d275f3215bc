package unnamed

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/** A library track as the analysis job sees it: its content hash (id), file and sample rate. */
data class TrackEntity(val id: String, val path: String, val sampleRateHz: Int)

/** Reads the tracks of the music library (tracks.kind 0) for the analysis job. */
class TrackQueries(val kind: Byte) : (SQLiteConnection) -> List<TrackEntity> {
    override fun invoke(connection: SQLiteConnection): List<TrackEntity> =
        connection.prepare("SELECT content_hash, file_path, sample_rate_hz FROM tracks WHERE kind = ?").use { s ->
            s.bindLong(1, 0)
            buildList { while (s.step()) add(AnalysisQueries.track(s)) }
        }
}

/** The SQL of the analysis table that AnalysisRepository runs. */
internal object AnalysisQueries {
    private const val SCHEMA_VERSION = 6L

    fun track(s: SQLiteStatement) = TrackEntity(s.getText(0), s.getText(1), s.getLong(2).toInt())

    object AnalysedHashes : (SQLiteConnection) -> Set<String> {
        override fun invoke(connection: SQLiteConnection): Set<String> =
            connection.prepare("SELECT content_hash FROM analysis WHERE schema_version >= ?").use { s ->
                s.bindLong(1, SCHEMA_VERSION)
                buildSet { while (s.step()) add(s.getText(0)) }
            }
    }

    class TrackFile(private val hash: String) : (SQLiteConnection) -> TrackEntity? {
        override fun invoke(connection: SQLiteConnection): TrackEntity? = connection.prepare(
            "SELECT content_hash, file_path, sample_rate_hz FROM tracks WHERE content_hash = ? AND kind = 0 LIMIT 1",
        ).use { s ->
            s.bindText(1, hash)
            if (s.step()) track(s) else null
        }
    }

    class Store(private val e: AnalysisEntity) : (SQLiteConnection) -> Unit {
        override fun invoke(connection: SQLiteConnection) = connection.prepare(
            "INSERT OR REPLACE INTO analysis (content_hash, schema_version, source_sample_rate_hz, analysed_at_epoch_ms, bpm, " +
                "beat_confidence, beats_per_bar, downbeat_confidence, beats_blob, downbeats_blob, anchors_blob, key_tonic, key_mode, " +
                "key_confidence, integrated_lufs, loudness_range_lu, true_peak_dbtp, energy_per_beat_blob, mix_in_frames, " +
                "mix_out_frames, first_audible_frames, last_audible_frames) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        ).use { s ->
            val values = listOf<Any?>(e.contentHash, SCHEMA_VERSION, e.sourceSampleRateHz, e.analysedAtEpochMs, e.bpm,
                e.beatConfidence, e.beatsPerBar, e.downbeatConfidence, e.beatsBlob, e.downbeatsBlob, e.keyTonic, e.keyMode,
                e.keyConfidence, e.integratedLufs, e.loudnessRangeLu, e.truePeakDbtp, e.energyPerBeatBlob, e.mixInFrames,
                e.mixOutFrames, e.firstAudibleFrames, e.lastAudibleFrames)
            values.forEachIndexed { i, v ->
                when (v) {
                    null -> s.bindNull(i + 1)
                    is String -> s.bindText(i + 1, v)
                    is ByteArray -> s.bindBlob(i + 1, v)
                    is Float -> s.bindDouble(i + 1, v.toDouble())
                    is Number -> s.bindLong(i + 1, v.toLong())
                }
            }
            s.step()
            Unit
        }
    }

    /** Zigzag varints of the deltas between values, the form the blob readers decode; null when empty. */
    fun blob(values: LongArray): ByteArray? {
        if (values.isEmpty()) return null
        val out = java.io.ByteArrayOutputStream()
        var previous = 0L
        for (v in values) {
            var z = ((v - previous) shl 1) xor ((v - previous) shr 63)
            previous = v
            while (z and 0x7fL.inv() != 0L) { out.write(((z and 0x7f) or 0x80).toInt()); z = z ushr 7 }
            out.write(z.toInt())
        }
        return out.toByteArray()
    }

    /** The stored form of a native analysis; loudness at or below -70 LUFS counts as none. */
    fun toEntity(hash: String, sampleRateHz: Int, r: AnalysisResult) = AnalysisEntity(
        contentHash = hash,
        sourceSampleRateHz = sampleRateHz,
        analysedAtEpochMs = System.currentTimeMillis(),
        bpm = r.bpm.takeIf { it > 0f },
        beatConfidence = r.confidence,
        beatsPerBar = r.timeSignature,
        downbeatConfidence = null,
        beatsBlob = blob(r.beatPositions),
        downbeatsBlob = null,
        keyTonic = null,
        keyMode = null,
        keyConfidence = null,
        integratedLufs = r.lufs.takeIf { it > -70f },
        loudnessRangeLu = r.dynamicRange,
        truePeakDbtp = null,
        energyPerBeatBlob = null,
        mixInFrames = r.firstDownbeatFrame,
        mixOutFrames = r.lastDownbeatFrame,
        firstAudibleFrames = null,
        lastAudibleFrames = null,
    )
}
