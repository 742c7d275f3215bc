/*
 * Value pairing a work spec id and its generation with an assigned integer system id.
 */
package unnamed

data class SystemIdInfo(
    public val workSpecId: String,
    public val generation: Int,
    public val systemId: Int
)
