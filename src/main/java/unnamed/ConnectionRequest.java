/*
 * A RequestBase subclass that adds nothing of its own and passes its transport config and
 * connection options straight to the superclass.
 */
package unnamed;

public final class ConnectionRequest extends RequestBase {
    public ConnectionRequest(TransportConfig transportConfig, ConnectionOptions connectionOptions) {
        super(transportConfig, connectionOptions);
    }
}
