package unnamed

/** Where a file download stands: [DownloadProgress2] while it runs, [FailedResult3] when it failed. */
interface ModelList
