/*
 * Creates an AudioHolder for the given context, calls a(Defaults4.DEFAULT_VALUE, Unit) on its p
 * field, and then returns what holder.b() builds.
 */
package unnamed;

import android.content.Context;

import kotlin.Unit;

public final class ContextHolderFactory implements ContextHolderSource {
    @Override
    public final ContextHolder create(Context context) {
        AudioHolder holder = new AudioHolder(context, (byte) 10);
        ((MutableSourceState) holder.p).a(Defaults4.DEFAULT_VALUE, Unit.INSTANCE);
        return holder.b();
    }
}
