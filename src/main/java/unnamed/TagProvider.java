/*
 * Interface for anything that reports a set of tags.
 */
package unnamed;

import java.util.Set;

public interface TagProvider {

    public Set tags();
}
