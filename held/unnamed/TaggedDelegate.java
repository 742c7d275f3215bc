/*
 * Wraps another m86 and forwards b, c, e and f to it, so it behaves like the delegate except that
 * e first stamps the stored tag.
 */
package unnamed;

public final class TaggedDelegate extends m86 {
    public final m86 delegate;
    public final Object tag;

    public TaggedDelegate(m86 delegate, Object tag) {
        this.delegate = delegate;
        this.tag = tag;
    }

    @Override
    public final String b() {
        return this.delegate.b();
    }

    @Override
    public final or2 c() {
        return this.delegate.c();
    }

    @Override
    public final x45 e(qo2 jsonGenerator, x45 typeIdDef) {
        // The tag overwrites whatever c held on the caller's typeIdDef, and this happens before
        // the delegate runs.
        typeIdDef.c = this.tag;
        return this.delegate.e(jsonGenerator, typeIdDef);
    }

    @Override
    public final x45 f(qo2 jsonGenerator, x45 typeIdDef) {
        return this.delegate.f(jsonGenerator, typeIdDef);
    }
}
