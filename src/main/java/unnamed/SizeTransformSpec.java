/*
 * Holds a two-argument transform function. toString always reports clip=true, whatever the
 * function is.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class SizeTransformSpec {
    public final Function2 transformBlock;

    public SizeTransformSpec(Function2 transformBlock) {
        this.transformBlock = transformBlock;
    }

    public String toString() {
        return "SizeTransform(clip=" + true + ")";
    }
}
