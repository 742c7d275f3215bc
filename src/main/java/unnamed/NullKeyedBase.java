/*
 * Base class that passes a null key to KeyedBase for every subclass.
 */
package unnamed;

public abstract class NullKeyedBase extends KeyedBase {
    protected NullKeyedBase() {
        super(null);
    }
}
