/*
 * Sizes its child from an intrinsic measurement, using measurable.m when sizeMode is Min and
 * measurable.p otherwise. It gives the same answer to both intrinsic queries.
 */
package unnamed;

public final class IntrinsicSizeModifier extends aj2 {
    public boolean enforceIntrinsic;
    public zi2 sizeMode;

    @Override
    public long X0(id3 measurable, long j) {
        int direction;
        if (this.sizeMode == zi2.Min) {
            // The measurement gets the value hx0.g extracts from the incoming constraints j.
            direction = measurable.m(hx0.g(j));
        } else {
            direction = measurable.p(hx0.g(j));
        }
        if (direction < 0) {
            // A negative measurement is raised to 0 before it is used as a bound.
            direction = 0;
        }
        if (direction < 0) {
            dg2.a("width must be >= 0");
        }
        // The measured value becomes both bounds of the first pair, so that dimension is fixed,
        // while the second pair is left open from 0 to Integer.MAX_VALUE.
        return ix0.h(direction, direction, 0, Integer.MAX_VALUE);
    }

    @Override
    public boolean Y0() {
        return this.enforceIntrinsic;
    }

    @Override
    public int f(o93 scope, id3 measurable, int i) {
        if (this.sizeMode == zi2.Min) {
            return measurable.m(i);
        }
        return measurable.p(i);
    }

    @Override
    public int w0(o93 scope, id3 measurable, int i) {
        if (this.sizeMode == zi2.Min) {
            return measurable.m(i);
        }
        return measurable.p(i);
    }

    public IntrinsicSizeModifier(byte b) {
        super(b);
    }
}
