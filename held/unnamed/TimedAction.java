/*
 * Callback that forwards one stored long to the session owner's player, choosing the player call
 * by mode.
 */
package unnamed;

public final class TimedAction implements Callback5 {
    public final byte mode;
    public final long value;
    public final SessionStub session;

    public TimedAction(SessionStub stub, long j, byte b) {
        this.mode = b;
        this.session = stub;
        this.value = j;
    }

    @Override
    public final void onCommand(aj3 item) {
        byte b = this.mode;
        long j = this.value;
        SessionStub stub = this.session;
        // Both paths call checkState first; mode 0 narrows value to int for applyIndex, and any
        // other mode passes it whole to applyPosition. The item argument is not read.
        switch (b) {
            case 0:
                MediaSessionOwner service = stub.owner;
                service.checkState();
                service.player.applyIndex((int) j);
                return;
            default:
                MediaSessionOwner service2 = stub.owner;
                service2.checkState();
                service2.player.applyPosition(j);
                return;
        }
    }
}
