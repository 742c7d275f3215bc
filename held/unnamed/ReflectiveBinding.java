/*
 * Mutable record pairing a target with a reflective Method and a converter; nothing here invokes
 * the method.
 */
package unnamed;

import java.lang.reflect.Method;

public final class ReflectiveBinding {
    public BindingTarget target;
    public Method method;
    public ComposeUtils converter;

    public ReflectiveBinding(BindingTarget target, Method method, ComposeUtils converter) {
        this.target = target;
        this.method = method;
        this.converter = converter;
    }
}
