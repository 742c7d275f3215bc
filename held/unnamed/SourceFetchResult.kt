/*
 * Pairs a fetched source with its optional MIME type and data source.
 */
package unnamed

data class SourceFetchResult(
	val source: Provider,
	val mimeType: String?,
	val dataSource: DataSource,
) : FetchResult
