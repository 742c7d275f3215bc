package unnamed

/** A model pack download that failed; [retryable] failures are tried again by the worker. */
class DownloadFailure(message: String, @JvmField val retryable: Boolean) : Exception(message)
