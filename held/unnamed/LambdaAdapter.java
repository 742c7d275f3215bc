package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * invokeSingle goes to singleAction. invokeScoped goes to scopedAction with the context passed
 * first.
 */
public final class LambdaAdapter implements LambdaTarget {
    public final Function2 scopedAction;
    public final Function1 singleAction;

    public LambdaAdapter(Function2 scopedAction, Function1 singleAction) {
        this.scopedAction = scopedAction;
        this.singleAction = singleAction;
    }

    @Override
    public final Object invokeSingle(Object value) {
        return this.singleAction.invoke(value);
    }

    @Override
    public final Object invokeScoped(SaveContext context, Object value) {
        return this.scopedAction.invoke(context, value);
    }
}
