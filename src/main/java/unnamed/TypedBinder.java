/*
 * Abstract binder that puts a value into a BindTarget; the int constructor ignores its argument.
 */
package unnamed;

public abstract class TypedBinder {
    public TypedBinder() {}

    public abstract void bind(final BindTarget element, final Object value);

    public TypedBinder(int i) {}
}
