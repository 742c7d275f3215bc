/*
 * Forwards callbacks to a listener, which must be a PlayerEventListener or the cast fails. onEvent
 * passes the component's events and the flags wrapped in a ResultAdapter. invoke passes the
 * metadata of the holder's provider, which must be a Config2.
 */
package unnamed;

public final class ObserverAdapter implements Bindable, Invokable {
    public final Component binding;

    public ObserverAdapter(Component binding) {
        this.binding = binding;
    }

    @Override
    public void onEvent(Object listener, Emitter flags) {
        ((PlayerEventListener)listener).onEventsDispatched(this.binding.events, new ResultAdapter(flags));
    }

    @Override
    public void invoke(Object listener) {
        ((PlayerEventListener)listener).D(((Config2)this.binding.holder.provider).metadata);
    }
}
