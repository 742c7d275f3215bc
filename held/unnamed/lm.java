/*
 * Moves MediaCodec input queueing and parameter updates onto a handler bound to its own
 * HandlerThread's looper. Each call fills a pooled km or passes a Bundle and posts it to n with a
 * code: e posts 1, d posts 2, flush posts 3 and c posts 4. Every queueing call first runs i(),
 * which throws a RuntimeException left in o. start must precede any queueing call, since n is
 * created only there, and shutdown flushes before quitting the thread.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class lm implements oe3 {
    /**
     * This km pool is shared by every lm and guarded by synchronizing on the deque itself.
     */
    public static final ArrayDeque r = new ArrayDeque<>();
    public static final Object s = new Object();
    public jm n;
    public final jv0 p;
    public final AtomicReference o = new AtomicReference<>();
    public final MediaCodec c;
    public boolean q;
    public final HandlerThread e;

    public lm(MediaCodec mediaCodec, HandlerThread handlerThread) {
        this.c = mediaCodec;
        this.e = handlerThread;
        this.p = new jv0(0);
    }

    /**
     * Takes the first pooled km, or a new one when the pool is empty. A reused object keeps old
     * values, so d and e set index, offset, time and flags each time.
     */
    public static km a() {
        km frameInfo;
        ArrayDeque arrayDeque = r;
        synchronized (arrayDeque) {
            if (!arrayDeque.isEmpty()) {
                return (km) arrayDeque.removeFirst();
            }
            frameInfo = new km();
            return frameInfo;
        }
    }

    @Override
    public final void c(Bundle bundle) {
        i();
        Handler handler = this.n;
        String util = id6.a;
        handler.obtainMessage(4, bundle).sendToTarget();
    }

    @Override
    public final void d(int index, b11 b11Var, long timeUs, int flags) {
        i();
        km frameInfo = a();
        frameInfo.a = index;
        frameInfo.b = 0;
        frameInfo.d = timeUs;
        frameInfo.e = flags;
        MediaCodec.CryptoInfo cryptoInfo = frameInfo.c;
        cryptoInfo.numSubSamples = b11Var.f;
        int[] clearData = b11Var.d;
        int[] numBytesOfClearData = cryptoInfo.numBytesOfClearData;
        // Each crypto array is reused when it is long enough. With an existing array of 8 and a
        // source of 3, the first 3 entries are overwritten and the other 5 keep old values. An
        // absent or shorter array is replaced by a copy, and a null source leaves the existing
        // array as it was.
        if (clearData != null) {
            if (numBytesOfClearData == null || numBytesOfClearData.length < clearData.length) {
                numBytesOfClearData = Arrays.copyOf(clearData, clearData.length);
            } else {
                System.arraycopy(clearData, 0, numBytesOfClearData, 0, clearData.length);
            }
        }
        cryptoInfo.numBytesOfClearData = numBytesOfClearData;
        int[] encryptedData = b11Var.e;
        int[] numBytesOfEncryptedData = cryptoInfo.numBytesOfEncryptedData;
        if (encryptedData != null) {
            if (numBytesOfEncryptedData == null || numBytesOfEncryptedData.length < encryptedData.length) {
                numBytesOfEncryptedData = Arrays.copyOf(encryptedData, encryptedData.length);
            } else {
                System.arraycopy(encryptedData, 0, numBytesOfEncryptedData, 0, encryptedData.length);
            }
        }
        cryptoInfo.numBytesOfEncryptedData = numBytesOfEncryptedData;
        byte[] keyData = b11Var.b;
        byte[] key = cryptoInfo.key;
        if (keyData != null) {
            if (key == null || key.length < keyData.length) {
                key = Arrays.copyOf(keyData, keyData.length);
            } else {
                System.arraycopy(keyData, 0, key, 0, keyData.length);
            }
        }
        // key and iv must come either from b11Var or from an earlier use of this km; when both are
        // null, getClass() throws NullPointerException.
        key.getClass();
        cryptoInfo.key = key;
        byte[] ivData = b11Var.a;
        byte[] iv = cryptoInfo.iv;
        if (ivData != null) {
            if (iv == null || iv.length < ivData.length) {
                iv = Arrays.copyOf(ivData, ivData.length);
            } else {
                System.arraycopy(ivData, 0, iv, 0, ivData.length);
            }
        }
        iv.getClass();
        cryptoInfo.iv = iv;
        cryptoInfo.mode = b11Var.c;
        cryptoInfo.setPattern(new MediaCodec.CryptoInfo.Pattern(b11Var.g, b11Var.h));
        Handler handler = this.n;
        String util = id6.a;
        handler.obtainMessage(2, frameInfo).sendToTarget();
    }

    @Override
    public final void e(int index, int offset, int flags, long timeUs) {
        i();
        km frameInfo = a();
        frameInfo.a = index;
        frameInfo.b = offset;
        frameInfo.d = timeUs;
        frameInfo.e = flags;
        Handler handler = this.n;
        String util = id6.a;
        handler.obtainMessage(1, frameInfo).sendToTarget();
    }

    @Override
    public final void flush() {
        // Does nothing before start. Pending messages are dropped, b is reset under the lock, and
        // message 3 is posted before condition.a(). An InterruptedException restores the interrupt
        // flag and is rethrown as IllegalStateException.
        if (this.q) {
            try {
                Handler handler = this.n;
                handler.getClass();
                handler.removeCallbacksAndMessages(null);
                jv0 condition = this.p;
                synchronized (condition) {
                    condition.b = false;
                }
                Handler handler2 = this.n;
                handler2.getClass();
                handler2.obtainMessage(3).sendToTarget();
                condition.a();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public final void i() {
        // getAndSet(null) hands each stored exception to exactly one caller, so it is thrown once.
        RuntimeException andSet = (RuntimeException) this.o.getAndSet(null);
        if (andSet != null) {
            throw andSet;
        }
    }

    @Override
    public final void shutdown() {
        // A HandlerThread can be started only once, so this lm cannot be started again after
        // shutdown.
        if (this.q) {
            flush();
            this.e.quit();
        }
        this.q = false;
    }

    @Override
    public final void start() {
        // q makes every start after the first do nothing.
        if (!this.q) {
            HandlerThread handlerThread = this.e;
            handlerThread.start();
            this.n = new jm(this, handlerThread.getLooper(), (byte) 0);
            this.q = true;
        }
    }
}
