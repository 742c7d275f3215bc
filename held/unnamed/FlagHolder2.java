/*
 * Holds two mutable boolean flags next to a dispatcher that is fixed at construction.
 */
package unnamed;

public final class FlagHolder2 {
    public boolean active;
    public boolean pending;
    public final HandlerDispatcher dispatcher;

    public FlagHolder2(HandlerDispatcher handlerDispatcher) {
        this.dispatcher = handlerDispatcher;
    }
}
