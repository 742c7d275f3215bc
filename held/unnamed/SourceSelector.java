/*
 * Maps a ShapeKind to a shape value taken from the ShapeSet that the composer resolves for
 * sourceKey. Most kinds return one ShapeSet field as it is. Some pass a field through
 * ProgressEffect.b, either directly or via createRenderer, and two return fixed shared values.
 */
package unnamed;

public abstract class SourceSelector {
    public static final CodecHolder sourceKey;

    static {
        PathMeasureFactory factory = new PathMeasureFactory((byte) 16);
        sourceKey = new CodecHolder(factory, (byte) 1);
    }

    /**
     * The switch is on the ordinal, so reordering the ShapeKind constants changes which shape each
     * kind gets; an ordinal above 14 is logged through Logger3.l and yields null.
     */
    public static final ne5 select(ShapeKind kind, u32 composer) {
        ShapeSet holder = (ShapeSet) composer.j(sourceKey);
        switch (kind.ordinal()) {
            case 0:
                return holder.h;
            case 1:
                return holder.e;
            case 2:
                return holder.g;
            case 3:
                return createRenderer(holder.e);
            case 4:
                return holder.a;
            case 5:
                return createRenderer(holder.a);
            case 6:
                return PlainShapes.a;
            case 7:
                return holder.d;
            case 8:
                {
                    ShapeToken token;
                    return ProgressEffect.b(holder.d, token = TokenDefaults.shapeToken, null, null, token, 6);
                }
            case 9:
                return holder.f;
            case 10:
                {
                    ShapeToken token;
                    return ProgressEffect.b(holder.d, null, token = TokenDefaults.shapeToken, token, null, 9);
                }
            case 11:
                return createRenderer(holder.d);
            case 12:
                return holder.c;
            case 13:
                return PaddingModifiers.s;
            case 14:
                return holder.b;
            default:
                Logger3.l();
                return null;
        }
    }

    /**
     * Used for ordinals 3, 5 and 11, applying the same ProgressEffect.b call to holder.e, holder.a
     * and holder.d.
     */
    public static ColorToken createRenderer(ProgressEffect effect) {
        ShapeToken token;
        return ProgressEffect.b(effect, null, null, token = TokenDefaults.shapeToken, token, 3);
    }
}
