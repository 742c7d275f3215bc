package unnamed;

import computer.iroh.SendStream;
import computer.iroh.ServicesClient;
import computer.iroh.UniffiRustFutureContinuationCallback;
import computer.iroh.WatchHandle;

import kotlin.jvm.functions.Function3;

public final class UniffiCallbackDispatcher implements Function3 {
    public final byte kind;

    public UniffiCallbackDispatcher(byte b) {
        this.kind = b;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte b = this.kind;
        // Arguments are cast before the switch, so arguments of the wrong type throw
        // ClassCastException whatever the kind.
        Long l = (Long) obj;
        UniffiRustFutureContinuationCallback uniffiRustFutureContinuationCallback = (UniffiRustFutureContinuationCallback) obj2;
        Long l2 = (Long) obj3;
        switch (b) {
            case 0:
                return SendStream.X(l, uniffiRustFutureContinuationCallback, l2);
            case 1:
                return SendStream.w(l, uniffiRustFutureContinuationCallback, l2);
            case 2:
                return SendStream.I(l, uniffiRustFutureContinuationCallback, l2);
            case 3:
                return SendStream.h0(l, uniffiRustFutureContinuationCallback, l2);
            case 4:
                return SendStream.U(l, uniffiRustFutureContinuationCallback, l2);
            case 5:
                return ServicesClient.Q(l, uniffiRustFutureContinuationCallback, l2);
            case 6:
                return ServicesClient.S(l, uniffiRustFutureContinuationCallback, l2);
            case 7:
                return ServicesClient.R(l, uniffiRustFutureContinuationCallback, l2);
            case 8:
                return ServicesClient.P(l, uniffiRustFutureContinuationCallback, l2);
            case 9:
                return ServicesClient.O(l, uniffiRustFutureContinuationCallback, l2);
            case 10:
                return ((ServicesClient.Companion) null).d(l, uniffiRustFutureContinuationCallback, l2);
            // Any kind above 10 or below 0 lands here.
            default:
                return WatchHandle.p(l, uniffiRustFutureContinuationCallback, l2);
        }
    }
}
