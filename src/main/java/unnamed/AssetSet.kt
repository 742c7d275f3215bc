/*
 * Holds a pair of assets whose equality, hash and text form all use the same six fields. The model
 * size is held as the Int that the Long argument converts to.
 */
package unnamed

/** A model asset and a style asset in one folder, each with its checksum. */
class AssetSet(
    val folder: String,
    val modelAsset: String,
    val modelSha: String,
    modelBytes: Long,
    val styleAsset: String,
    val styleSha: String,
) {
    // The size is kept as an Int.
    val modelBytes: Int = modelBytes.toInt()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssetSet) return false
        return folder == other.folder &&
            modelAsset == other.modelAsset &&
            modelSha == other.modelSha &&
            modelBytes == other.modelBytes &&
            styleAsset == other.styleAsset &&
            styleSha == other.styleSha
    }

    /**
     * Folds the fields in constructor order as h = 31*h + field, so two sets that equals accepts
     * get the same hash.
     */
    override fun hashCode(): Int {
        var h = folder.hashCode()
        h = 31 * h + modelAsset.hashCode()
        h = 31 * h + modelSha.hashCode()
        h = 31 * h + modelBytes.hashCode()
        h = 31 * h + styleAsset.hashCode()
        h = 31 * h + styleSha.hashCode()
        return h
    }

    override fun toString(): String =
        "AssetSet(folder=$folder, modelAsset=$modelAsset, modelSha=$modelSha, modelBytes=$modelBytes, " +
            "styleAsset=$styleAsset, styleSha=$styleSha)"
}
