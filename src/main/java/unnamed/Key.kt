package unnamed

/** Something shown under a [Label] until it is dismissed ([DismissibleContinuation]). */
interface Key {
    val key: Label
}
