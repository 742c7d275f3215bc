/*
 * Success outcome of an OpResult, carrying a DownloadController as offer.
 */
package unnamed

data class OkResult(val offer: DownloadController) : OpResult {
    override fun toString(): String = "Ok(offer=$offer)"
}
