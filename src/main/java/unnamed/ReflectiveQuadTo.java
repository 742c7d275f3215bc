/*
 * Path segment holding one x, y point; equality, hashing and the text form all derive from those
 * two coordinates.
 */
package unnamed;

public final class ReflectiveQuadTo extends PathSegment {
    public final float pointX;
    public final float pointY;

    public ReflectiveQuadTo(float f, float f2) {
        super(1);
        this.pointX = f;
        this.pointY = f2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReflectiveQuadTo)) {
            return false;
        }
        ReflectiveQuadTo reflectiveQuadTo = (ReflectiveQuadTo) obj;
        // Unlike ==, Float.compare counts NaN as equal to NaN and 0.0 as different from -0.0. That
        // keeps equals consistent with Float.hashCode.
        if (Float.compare(this.pointX, reflectiveQuadTo.pointX) != 0 || Float.compare(this.pointY, reflectiveQuadTo.pointY) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Multiplies x's hash by 31 and adds y's, the usual way to combine two fields.
        return Float.hashCode(this.pointY) + (Float.hashCode(this.pointX) * 31);
    }

    @Override
    public final String toString() {
        float f = this.pointX;
        float f2 = this.pointY;
        StringBuilder sb = new StringBuilder();
        sb.append("ReflectiveQuadTo(x=");
        sb.append(f);
        sb.append(", y=");
        sb.append(f2);
        sb.append(")");
        return sb.toString();
    }
}
