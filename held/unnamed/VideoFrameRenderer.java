/*
 * Releases or drops decoded video frames in queue order. Frame timestamps wait in a ring of longs,
 * paired one for one with pending buffers in the sink renderer's queue. Each pass asks the release
 * control what to do with the oldest frame, then renders or discards its buffer and posts tasks to
 * the renderer's executor. Histories keyed by timestamp supply vsync ids and output formats that
 * apply when their frame comes up.
 */
package unnamed;

import android.os.SystemClock;
import android.os.Trace;

public final class VideoFrameRenderer {
    public final SqlDatabaseHolder videoSink;
    public final FrameReleaseControl bufferQueue;
    public final FrameTimingListener frameEventListener;
    public final FrameClock clock;
    public final ReleaseInfo frameInfo;
    public final QueueState formatHistory;
    public final QueueState timestampHistory;
    public final LongQueue timestamps;
    public long lastOutputTime;
    public Request4 videoSize;
    public long lastDropTime;
    public long currentVsyncId;
    public long lastSyncTime;

    public VideoFrameRenderer(SqlDatabaseHolder videoSink, FrameReleaseControl bufferQueue, FrameTimingListener frameEventListener, FrameClock clock) {
        this.videoSink = videoSink;
        this.bufferQueue = bufferQueue;
        this.frameEventListener = frameEventListener;
        this.clock = clock;
        this.frameInfo = new ReleaseInfo();
        this.formatHistory = new QueueState((byte) 1);
        this.timestampHistory = new QueueState((byte) 1);
        // The ring starts empty with 16 slots; 16 is already a power of two, so the rounding
        // branch is skipped and d holds 15.
        LongQueue buffer = new LongQueue();
        int capacity = 16;
        if (Integer.bitCount(16) != 1) {
            capacity = Integer.highestOneBit(15) << 1;
        }
        buffer.a = 0;
        buffer.b = -1;
        buffer.c = 0;
        buffer.e = new long[capacity];
        buffer.d = capacity - 1;
        this.timestamps = buffer;
        this.lastOutputTime = -9223372036854775807L;
        this.videoSize = Request4.d;
        this.lastDropTime = -9223372036854775807L;
        this.lastSyncTime = -9223372036854775807L;
    }

    /**
     * Loops until the timestamp ring is empty or the release control answers 4 or 5, handling one
     * frame per pass; each release or drop removes exactly one timestamp and one pending buffer,
     * which keeps the two queues aligned.
     */
    public final void renderOutputBuffers(long positionUs, long nowUs) throws ResponseException {
        SqlDatabaseHolder videoSink = this.videoSink;
        SinkRenderer renderer = (SinkRenderer) videoSink.n;
        while (true) {
            LongQueue timestamps = this.timestamps;
            int count = timestamps.c;
            if (count == 0) {
                return;
            }
            if (count == 0) {
                Logger3.t();
                return;
            }
            long frameUs = ((long[]) timestamps.e)[timestamps.a];
            Long historyValue = (Long) this.timestampHistory.m(frameUs);
            FrameReleaseControl bufferQueue = this.bufferQueue;
            // A new vsync id found in the history for this timestamp is adopted, and e(2) is
            // called on the release control before the decision on the frame.
            if (historyValue != null && historyValue.longValue() != this.currentVsyncId) {
                this.currentVsyncId = historyValue;
                bufferQueue.e(2);
            }
            // The clock is set to the frame time scaled by 1000, so 33366 becomes 33366000.
            long clockUs = 1000L * frameUs;
            FrameClock clock = this.clock;
            clock.b(clockUs);
            long currentVsyncId = this.currentVsyncId;
            long clockNow = clock.a();
            long clockValue = clock.h;
            ReleaseInfo info = this.frameInfo;
            int result = bufferQueue.a(frameUs, positionUs, nowUs, currentVsyncId, false, false, clockNow, clockValue, info);
            // Results 4 and 5 skip the timing listener; every other result reports the frame time
            // and info.a.
            if (result != 5 && result != 4) {
                frameEventListener.a(frameUs, info.a);
            }
            int shouldNotify = 1;
            // Results 0 and 1 release the frame, 2 and 3 drop it, 4 leaves it queued for a later
            // call, and 5 stops. Any other value is logged and stops.
            if (result != 0 && result != 1) {
                if (result != 2 && result != 3) {
                    if (result != 4) {
                        if (result == 5) {
                            return;
                        }
                        Logger3.n(String.valueOf(result));
                        return;
                    }
                    this.lastDropTime = frameUs;
                    return;
                }
                // On the drop path the frame's timestamp and buffer are removed and a notify task
                // of kind 1 is posted. The buffer index then goes to the codec's g inside a
                // dropVideoBuffer trace section before the loop moves to the next frame.
                this.lastDropTime = frameUs;
                timestamps.j();
                renderer.j.execute(new SinkNotifyTask(videoSink, (byte) 1));
                PendingBuffer buffer = (PendingBuffer) renderer.d.remove();
                BufferRenderer dropSink = buffer.c;
                CodecAdapter codec = buffer.a;
                int bufferIndex = buffer.b;
                Trace.beginSection("dropVideoBuffer");
                codec.g(bufferIndex);
                Trace.endSection();
                dropSink.U0(0, 1);
                continue;
            }
            this.lastDropTime = frameUs;
            // Result 0 releases at the current System.nanoTime; result 1 uses the release time the
            // control wrote into info.b.
            int immediate = result == 0 ? 1 : 0;
            long releaseUs = timestamps.j();
            Request4 format = (Request4) this.formatHistory.m(releaseUs);
            // A format recorded for this timestamp replaces videoSize only when it is neither
            // Request4.d nor the size already in use; the sink then gets raw-video dimensions and
            // a ReleaseTask is posted.
            if (format != null && !format.equals(Request4.d) && !format.equals(this.videoSize)) {
                this.videoSize = format;
                FormatBuilder builder = new FormatBuilder();
                builder.v = format.a;
                builder.w = format.b;
                builder.o = MimeUtil.j("video/raw");
                videoSink.e = new FormatDimensions(builder);
                renderer.j.execute(new ReleaseTask(videoSink, format, (byte) 14));
            }
            long releaseTimeNs = immediate != 0 ? System.nanoTime() : info.b;
            // The kind-0 notify task is posted only on the pass where the control's e field first
            // becomes 3 and renderer.f is set; later releases while e is 3 post nothing.
            if (bufferQueue.e == 3) {
                shouldNotify = 0;
            }
            bufferQueue.e = 3;
            bufferQueue.k.getClass();
            bufferQueue.g = Tags.F(SystemClock.elapsedRealtime());
            if (shouldNotify != 0 && renderer.f != null) {
                renderer.j.execute(new SinkNotifyTask(videoSink, (byte) 0));
            }
            // Without stored dimensions, an empty FormatBuilder supplies them, so renderer.k.b
            // never receives null here.
            FormatDimensions dims = (FormatDimensions) videoSink.e;
            if (dims == null) {
                FormatBuilder builder = new FormatBuilder();
                dims = new FormatDimensions(builder);
            }
            renderer.k.b(releaseUs, releaseTimeNs, dims, null);
            PendingBuffer buffer = (PendingBuffer) renderer.d.remove();
            buffer.c.P0(buffer.a, buffer.b, releaseTimeNs);
        }
    }
}
