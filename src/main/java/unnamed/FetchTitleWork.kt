package unnamed

/** Looks up one track for the Auto-DJ: its file path (kind 0) or its mixer [Document] (kind 1). */
class FetchTitleWork(
    private val context: AppContext,
    private val id: Long,
    private val owner: Any?,
    private val kind: Byte,
) {
    constructor(context: AppContext, id: Long, kind: Int) : this(context, id, null, kind.toByte())

    suspend fun run(): Any? = if (kind.toInt() == 0) context.filePath(id) else context.loadDocument(id)
}
