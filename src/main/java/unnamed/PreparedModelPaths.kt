/*
 * Groups model and token files with a data directory: the amy pair is required, and the ryan and
 * lessac pairs may be null.
 */
package unnamed

import java.io.File

data class PreparedModelPaths(
    val amyModel: File,
    val amyTokens: File,
    val ryanModel: File?,
    val ryanTokens: File?,
    val lessacModel: File?,
    val lessacTokens: File?,
    val dataDir: File,
) {
    /**
     * Prints under the name Prepared, listing every property.
     */
    override fun toString(): String =
        "Prepared(amyModel=$amyModel, amyTokens=$amyTokens, ryanModel=$ryanModel, ryanTokens=$ryanTokens, " +
            "lessacModel=$lessacModel, lessacTokens=$lessacTokens, dataDir=$dataDir)"
}
