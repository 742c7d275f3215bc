package unnamed

/** A base that holds the key its subclass gives it (NullKeyedBase gives null). */
abstract class KeyedBase(@JvmField val key: Any?)
