/*
 * Holds two shared constants: a Sentinel and a TypeKey wrapping Kotlin's Unit.
 */
package unnamed;

import kotlin.Unit;

public abstract class Defaults4 {

    public static final Sentinel sentinel = new Sentinel();
    public static final TypeKey unitKey = new TypeKey(Unit.INSTANCE);
}
