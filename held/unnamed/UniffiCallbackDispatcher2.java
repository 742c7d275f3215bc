/*
 * Forwards a (handle, continuation callback, Long) triple to one static entry point on the iroh
 * binding classes and returns that entry point's result. The type byte set at construction fixes
 * which entry point is used for every call. Values 0 to 28 each map to one target. Any other
 * value, including negatives, takes the default branch. The invocation arguments are cast without
 * checks, so callers must pass a Long, a UniffiRustFutureContinuationCallback and a Long in that
 * order.
 */
package unnamed;

import computer.iroh.Endpoint;
import computer.iroh.EndpointBuilder;
import computer.iroh.HomeRelayCallbackImpl;
import computer.iroh.Incoming;
import computer.iroh.NetworkChangeCallbackImpl;
import computer.iroh.PathChangeCallbackImpl;
import computer.iroh.PathEventCallbackImpl;
import computer.iroh.ProtocolHandlerImpl;
import computer.iroh.RecvStream;
import computer.iroh.SendStream;
import computer.iroh.UniffiRustFutureContinuationCallback;

import kotlin.jvm.functions.Function3;

public final class UniffiCallbackDispatcher2 implements Function3 {
    /**
     * Fixed for the life of the instance; one dispatcher instance serves exactly one target.
     */
    public final byte type;

    public UniffiCallbackDispatcher2(final byte b) {
        this.type = b;
    }

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        final byte type = this.type;
        // A non-Long first argument fails here with ClassCastException before any dispatch
        // happens.
        final Long handle = (Long) o;
        switch (type) {
            // Catches every byte outside 0 to 28. Example: a type of 29 or -1 ends up in
            // SendStream.O.
            default:
                return SendStream.O(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            // Cases 28 and 27 also go to SendStream, which makes the default the third SendStream
            // target.
            case 28:
                return SendStream.Y(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 27:
                return SendStream.e0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            // Cases 26 through 20 all route to RecvStream.
            case 26:
                return RecvStream.d0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 25:
                return RecvStream.Z(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 24:
                return RecvStream.Y(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 23:
                return RecvStream.b0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 22:
                return RecvStream.O(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 21:
                return RecvStream.c0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 20:
                return RecvStream.Q(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            // Cases 19 and 18 route to ProtocolHandlerImpl.
            case 19:
                return ProtocolHandlerImpl.H(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 18:
                return ProtocolHandlerImpl.w(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            // Cases 17, 16, 15 and 7 each route to a different callback implementation class.
            case 17:
                return PathEventCallbackImpl.w(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 16:
                return PathChangeCallbackImpl.F(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 15:
                return NetworkChangeCallbackImpl.F(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            // Cases 14 through 8 all route to Incoming.
            case 14:
                return Incoming.I(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 13:
                return Incoming.Y(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 12:
                return Incoming.V(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 11:
                return Incoming.S(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 10:
                return Incoming.J(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 9:
                return Incoming.e0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 8:
                return Incoming.L(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 7:
                return HomeRelayCallbackImpl.G(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            // Case 6 is the only EndpointBuilder target.
            case 6:
                return EndpointBuilder.F(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 5:
                return ((Endpoint.Companion) null).c(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            // Cases 4 through 0 route to Endpoint's static entry points.
            case 4:
                return Endpoint.o0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 3:
                return Endpoint.e0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 2:
                return Endpoint.f0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 1:
                return Endpoint.h0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
            case 0:
                return Endpoint.g0(handle, (UniffiRustFutureContinuationCallback) o2, (Long) o3);
        }
    }
}
