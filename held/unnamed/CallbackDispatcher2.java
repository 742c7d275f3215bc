/*
 * Defers a binder call: it stores a kind, a payload and two ints, and b forwards those ints plus
 * the given sequence number through one of three binder methods picked by kind. Kinds 0 and 1 read
 * the payload as an lg3 and pass its c field; any other kind reads it as a kg3 and passes a.c.
 */
package unnamed;

import android.os.RemoteException;

public final class CallbackDispatcher2 implements ig3 {
    public final byte kind;
    public final Object payload;
    public final int firstValue;
    public final int secondValue;

    public CallbackDispatcher2(byte kind, int firstValue, int secondValue, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void b(za2 binder, int sequence) throws RemoteException {
        switch (this.kind) {
            case 0:
                lg3 controller = (lg3) this.payload;
                binder.E(controller.c, sequence, firstValue, secondValue);
                break;
            case 1:
                lg3 controller2 = (lg3) this.payload;
                binder.o0(controller2.c, sequence, firstValue, secondValue);
                break;
            default:
                // Any kind besides 0 and 1 needs a kg3 payload, or this cast throws
                // ClassCastException.
                kg3 builder = (kg3) this.payload;
                binder.H(builder.a.c, sequence, firstValue, secondValue);
                break;
        }
    }
}
