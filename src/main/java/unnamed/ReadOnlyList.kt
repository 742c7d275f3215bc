/*
 * Declares a List subtype, covariant in E, that adds no members.
 */
package unnamed

public interface ReadOnlyList<out E> : List<E>
