package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CoroutineDispatcher

/** The Auto-DJ's view of the library: analysed music tracks as mixer [Document]s, and their files. */
class AppContext(@JvmField val dao: AnalysisDao, @JvmField val dispatcher: CoroutineDispatcher) {
    val db: RoomDatabase get() = (dao as AnalysisDao_Impl).database

    /** Every music track analysed with schema 6 or later. */
    suspend fun loadDocuments(): List<Document> = performSuspending(db, true, false) { connection ->
        connection.prepare(
            "\n        SELECT t.id, t.title, t.artist, t.file_path, t.duration_ms, t.sample_rate_hz,\n               a.source_sample_rate_hz,\n               a.bpm, a.beat_confidence, a.downbeat_confidence, a.downbeats_blob,\n               a.key_tonic, a.key_mode, a.key_confidence,\n               a.integrated_lufs, a.true_peak_dbtp, a.mix_in_frames, a.mix_out_frames,\n               a.first_audible_frames, a.last_audible_frames\n        FROM tracks t\n        JOIN analysis a ON a.content_hash = t.content_hash\n        WHERE a.schema_version >= ? AND t.kind = 0\n        ",
        ).use { st ->
            st.bindLong(1, 6L)
            buildList { while (st.step()) add(toDocument(st)) }
        }
    }

    /** The analysed music track [id], or null when it is missing or not analysed. */
    suspend fun loadDocument(id: Long): Document? = performSuspending(db, true, false) { connection ->
        connection.prepare(
            "\n        SELECT t.id, t.title, t.artist, t.file_path, t.duration_ms, t.sample_rate_hz,\n               a.source_sample_rate_hz,\n               a.bpm, a.beat_confidence, a.downbeat_confidence, a.downbeats_blob,\n               a.key_tonic, a.key_mode, a.key_confidence,\n               a.integrated_lufs, a.true_peak_dbtp, a.mix_in_frames, a.mix_out_frames,\n               a.first_audible_frames, a.last_audible_frames\n        FROM tracks t\n        JOIN analysis a ON a.content_hash = t.content_hash\n        WHERE a.schema_version >= ? AND t.id = ? AND t.kind = 0\n        ",
        ).use { st ->
            st.bindLong(1, 6L)
            st.bindLong(2, id)
            if (st.step()) toDocument(st) else null
        }
    }

    /** The file of track [id], or null when the track is gone or its file can no longer be read. */
    suspend fun filePath(id: Long): String? = performSuspending(db, true, false) { connection ->
        connection.prepare("SELECT file_path FROM tracks WHERE id = ?").use { st ->
            st.bindLong(1, id)
            if (st.step() && !st.isNull(0)) st.getText(0) else null
        }
    }?.takeIf { java.io.File(it).canRead() }

    private fun toDocument(st: SQLiteStatement): Document {
        fun long(i: Int) = if (st.isNull(i)) null else st.getLong(i)
        fun float(i: Int) = if (st.isNull(i)) null else st.getDouble(i).toFloat()
        // frames of the analysis are at the source rate, the file's own rate when it is unknown
        val rate = long(6)?.toInt()?.takeIf { it > 0 } ?: st.getLong(5).toInt()
        val length = st.getLong(4) * rate / 1000
        val bars = if (st.isNull(10)) null else ByteBuffer.wrap(st.getBlob(10)).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().let { b -> LongArray(b.remaining()).also { b.get(it) } }
        val tonic = long(11)?.toInt()
        val key = if (tonic == null || tonic !in 0..11) null else NOTE_NAMES[tonic] + if (long(12) == 1L) "m" else ""
        return Document(
            st.getLong(0), st.getText(1), if (st.isNull(2)) null else st.getText(2), length, rate, float(7), bars, key,
            float(14), float(15), long(18) ?: 0L, long(19) ?: length, long(16), long(17),
        )
    }

    companion object {
        private val NOTE_NAMES = arrayOf("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B")
    }
}
