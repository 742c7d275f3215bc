/*
 * Builds a Compose Saver from two functions: save passes the scope and value to scopedAction, and
 * restore passes the saved value to singleAction, returning each result unchanged.
 */
package unnamed;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LambdaAdapter implements Saver {
    public final Function2 scopedAction;
    public final Function1 singleAction;

    public LambdaAdapter(Function2 scopedAction, Function1 singleAction) {
        this.scopedAction = scopedAction;
        this.singleAction = singleAction;
    }

    @Override
    public final Object restore(Object value) {
        return this.singleAction.invoke(value);
    }

    @Override
    public final Object save(SaverScope context, Object value) {
        return this.scopedAction.invoke(context, value);
    }
}
