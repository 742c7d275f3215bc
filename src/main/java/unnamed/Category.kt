/*
 * Pairs a string key with a title that overrides LoadAction's.
 */
package unnamed

data class Category(val key: String, override val title: String) : LoadAction
