/*
 * Chat list item holding a day label and its list key.
 */
package unnamed

data class Day(val label: String, override val key: String) : ChatItem
