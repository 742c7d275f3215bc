/*
 * A Runnable with two modes on one SessionStub. Mode 0 schedules a new mode-1 task through
 * scheduleNext. Mode 1, or any other value, calls finish. So finish runs only when that scheduled
 * task itself runs.
 */
package unnamed;

public final class ReschedulingTask implements Runnable {
    public final byte mode;
    public final SessionStub target;

    public ReschedulingTask(SessionStub sessionStub, byte b) {
        this.mode = b;
        this.target = sessionStub;
    }

    @Override
    public void run() {
        byte b = this.mode;
        SessionStub sessionStub = this.target;
        switch (b) {
            case 0:
                sessionStub.scheduleNext(new ReschedulingTask(sessionStub, (byte) 1));
                return;
            default:
                sessionStub.finish();
                return;
        }
    }
}
