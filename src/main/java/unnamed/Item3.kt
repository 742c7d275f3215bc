package unnamed

// Item identified by an id and a content hash.
data class Item3(
    val id: Long?,
    val hash: String?
) {
    /**
     * Prints as "Item(...)" rather than "Item3(...)"; either field may print as null.
     */
    override fun toString(): String = "Item(id=$id, hash=$hash)"
}
