package unnamed

/** An id together with its file path and modification time. */
data class IdAndModified(
    val id: Long,
    val dateModifiedEpochSeconds: Long,
    val filePath: String,
) {
    /**
     * Mixes id, then filePath, then modification time, so every field equals compares feeds the
     * hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + filePath.hashCode()
        return result * 31 + dateModifiedEpochSeconds.hashCode()
    }

    override fun toString(): String =
        "IdAndModified(id=$id, filePath=$filePath, dateModifiedEpochSeconds=$dateModifiedEpochSeconds)"
}
