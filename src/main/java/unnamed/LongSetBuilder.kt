package unnamed

/** Collects, in ascending order, the numbers a SparseLongSet moves out of its window into overflow. */
class LongSetBuilder {
    var words: GrowableLongArray = GrowableLongArray()
}
