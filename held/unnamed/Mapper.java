/*
 * Declares one method that maps any Object to an m53.
 */
package unnamed;

public interface Mapper {
    m53 apply(Object obj);
}
