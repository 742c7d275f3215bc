package unnamed

/**
 * The links of one element of an insertion-ordered persistent set: the elements before and after
 * it (null at either end). PersistentSetIterator follows [next].
 */
class ElementLinks(@JvmField val previous: Any?, @JvmField val next: Any?)
