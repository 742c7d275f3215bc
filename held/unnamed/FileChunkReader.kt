/*
 * Reads one chunk of a shared file at the index passed as the first argument and returns it
 * decrypted with the download's key. create copies the settings into a new instance and stores the
 * index there; invokeSuspend then runs to completion without suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import java.io.RandomAccessFile
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.min

/**
 * Suspending step that reads the chunk whose index it is invoked with and decrypts it.
 */
class FileChunkReader(
    val chunkSize: Int,
    val fileLength: Long,
    val file: RandomAccessFile,
    val source: ChunkedDownload,
    val fileName: String,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var chunkIndex: Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val reader = FileChunkReader(chunkSize, fileLength, file, source, fileName, completion as Continuation<Any?>)
        reader.chunkIndex = (value as Number).toInt()
        return reader as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create((p1 as Number).toInt(), p2 as Continuation<*>) as FileChunkReader)
            .invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val chunkIndex = this.chunkIndex
        result.getOrThrow()
        // Offsets are computed in Long; with chunkSize 1000 and fileLength 2500, index 2 reads
        // min(1000, 500) = 500 bytes, and index 3 gives -500, raised to an empty buffer.
        val outputChunk = min(chunkSize.toLong(), fileLength - chunkIndex * chunkSize.toLong()).toInt().coerceAtLeast(0)
        val buffer = ByteArray(outputChunk)
        // The lock keeps each seek paired with its read when readers share the file.
        synchronized(file) {
            file.seek(chunkIndex * chunkSize.toLong())
            file.readFully(buffer)
        }
        return CryptoUtil.decrypt(CryptoUtil.instance, source.key, buffer, "file $fileName $chunkIndex")
    }
}
