package unnamed

// Not of the first commit: the relay upload's (uploadChunk, ChunkUploadTask.kt) answer to 429, a
// used-up daily allowance, carrying the message its caller gives.

import java.io.IOException

class QuotaExceededException(message: String) : IOException(message)
