/*
 * Runnable that, when run, reports its code and stamp to the v51 collector at owner.b.a.s as event
 * 1018, with an event time built from collector.o.e.
 */
package unnamed;

public final class PostFrameTask implements Runnable {
    public final ho owner;
    public final int code;
    public final long stamp;

    public PostFrameTask(int code, long stamp, ho owner) {
        this.owner = owner;
        this.code = code;
        this.stamp = stamp;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        rr1 dispatcher = owner.b;
        String tag = id6.a;
        v51 collector = dispatcher.a.s;
        p6 eventTime = collector.W((yl3) collector.o.e);
        collector.a0(eventTime, 1018, new s51(eventTime, code, stamp));
    }
}
