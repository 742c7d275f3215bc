/*
 * Plays the audio of YouTube items through a native audio engine, backed by file entries from a
 * shared cache. play stops any current playback, bumps a generation counter under lock, and hands
 * loading to a task on playExecutor. openAndPlay opens a cache file, asks the engine for a stream
 * source, and installs a YouTubeSession only if the generation is unchanged. It then starts the
 * full download and loads the stream into the deck. stop and release bump the generation again, so
 * any late async work sees a stale value and discards its result. Only the newest seek is kept in
 * pendingSeek; seeks it replaces are reported on the handler, and SeekTask runs on urlExecutor.
 */
package unnamed;

import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.media3.common.MediaItem;

import com.garmetix.engine.NativeAudioEngine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;

public final class YouTubeAudioPlayer {
    /**
     * Hands out file-backed entries; each acquired entry is released on every failure path, on a
     * stale result and in stop.
     */
    public final SharedResourceCache cache;
    public final NativeAudioEngine engine;
    /**
     * Guards generation and session together, so a session is only installed for the generation
     * that started it.
     */
    public final Object lock;
    /**
     * Holds at most one unhandled seek. getAndSet lets seek and stop take the previous one
     * atomically and notify its owner.
     */
    public final AtomicReference pendingSeek;
    public final ExecutorService playExecutor;
    public final Handler handler;
    public volatile String errorMessage;
    /**
     * Bumped by play and stop. Async steps compare it with the value they captured, and a mismatch
     * means their result is dropped.
     */
    public volatile int generation;
    public volatile boolean loading;
    public volatile boolean prepared;
    public final ExecutorService queueExecutor;
    public final YouTubeResolver sourceFactory;
    /**
     * The session now playing, or null after stop or before a load finishes.
     */
    public volatile YouTubeSession session;
    /**
     * Single-threaded, so its tasks run in submission order; stop waits on it and seeks are queued
     * on it.
     */
    public final ExecutorService urlExecutor;

    public YouTubeAudioPlayer(NativeAudioEngine engine, SharedResourceCache cache, YouTubeResolver sourceFactory, Handler handler) {
        this.engine = engine;
        this.cache = cache;
        this.sourceFactory = sourceFactory;
        this.handler = handler;
        this.urlExecutor = Executors.newSingleThreadExecutor(new WorkerThreadFactory((byte) 6));
        this.playExecutor = Executors.newCachedThreadPool(new WorkerThreadFactory((byte) 7));
        this.queueExecutor = Executors.newSingleThreadExecutor(new WorkerThreadFactory((byte) 8));
        this.lock = new Object();
        this.pendingSeek = new AtomicReference(null);
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final String getCurrentUrl() {
        YouTubeSession it = this.session;
        if (it != null) {
            return it.getId();
        }
        return null;
    }

    /**
     * True while a load is running or playback is prepared. Otherwise the session source's
     * readHead must be at least 0; without a session it counts as -1, so the result is false.
     */
    public final boolean isReady() {
        if (this.loading || this.prepared) {
            return true;
        }
        YouTubeSession current = this.session;
        long j = current != null ? current.getSource().readHead() : -1L;
        return j >= 0L;
    }

    public final void play(MediaItem item, long startMs, int sampleRate, int channelCount, Function1 callback) {
        String videoId;
        MediaItem itemKey = item;

        // Calling getClass makes a null item fail with NullPointerException before any playback
        // state changes.
        itemKey.getClass();
        // stop bumps the generation and detaches the old session first, so a load still in flight
        // for the previous item is discarded.
        stop();
        String str = itemKey.mediaId;
        // Only media ids with the "yt:" prefix are played. Example: "yt:abc" gives video id "abc".
        // Any other id, or none, goes to the callback as a failure at once.
        if (str == null || !str.startsWith("yt:")) {
            videoId = null;
        } else {
            videoId = str.substring(3);
        }
        if (videoId == null) {
            callback.invoke(new PlayFailure("Not a YouTube video"));
            return;
        }
        Object obj = this.lock;
        int current;
        synchronized (obj) {
            // The generation is bumped and read back inside the lock, so the value captured for
            // this load is exactly the one set here.
            int i = this.generation + 1;
            this.generation = i;
            current = this.generation;
        }

        // loading is set before the task is queued, so isReady already reports true.
        this.loading = true;
        this.errorMessage = null;
        this.playExecutor.execute(new VideoLoadRunnable((byte) 0, this, current, videoId, itemKey, null, startMs, sampleRate, channelCount, callback));
    }


    /**
     * Returns null when the generation changed meanwhile, so the caller should drop the result.
     * Otherwise it returns PlaySuccess or a PlayFailure with a message.
     */
    public final PlayResult openAndPlay(int generation, String videoId, FormatInfo format, long startMs, int sampleRate, int channelCount) throws IOException {
        try {
            if (generation == this.generation) {
                String itag = format.getItag();
                StringBuilder sb = new StringBuilder("yt:").append(videoId).append(":").append(itag).append(":");
                // Example: video "abc", itag "140" and content length 1234 give the key
                // "yt:abc:140:1234". An unknown length is written as 0.
                sb.append(format.getContentLength() != null ? format.getContentLength().longValue() : 0L);
                String key = sb.toString();

                final AudioSink entry = this.cache.acquireWithKey(
                        format.getUrl(),
                        Integer.valueOf((int) (format.getDurationMillis() / 1000L)),
                        format.getContentLength(),
                        key,
                        null,
                        false);
                AudioSource audioSource;
                try {
                File cacheFile = entry.getFile();

                File parent = cacheFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // RandomAccessFile in "r" mode throws if the file is missing, so an empty file is
                // created first.
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile();
                }

                RandomAccessFile raf = new RandomAccessFile(cacheFile, "r");
                Throwable rafError = null;
                try {
                    // The engine opens a duplicate of the descriptor. closeFinally closes the
                    // duplicate and the file whether or not streamOpen throws, and adds any close
                    // error as suppressed to the pending one.
                    ParcelFileDescriptor fdReceiver = ParcelFileDescriptor.dup(raf.getFD());
                    Throwable fdError = null;
                    try {
                        audioSource = this.engine.streamOpen(fdReceiver.getFd());
                    } catch (Throwable th) {
                        fdError = th;
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(fdReceiver, fdError);
                    }
                } catch (Throwable th) {
                    rafError = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(raf, rafError);
                }
                } catch (Throwable openError) {
                    // Any failure while opening releases the cache entry before the error is
                    // rethrown.
                    this.cache.release(entry);
                    throw openError;
                }

                if (audioSource == null) {
                    this.cache.release(entry);
                    return new PlayFailure("The video could not be opened");
                }

                AudioSource streamSource = audioSource;
                SourceEventListener onEndedListener = new SourceEventListener(streamSource, this, (byte) 1);
                boolean wasStale = false;

                // The generation is checked again under the lock. A stop or newer play during the
                // open leaves wasStale set, and the source and entry are freed instead of being
                // installed.
                synchronized (this.lock) {
                    if (generation != this.generation) {
                        wasStale = true;
                    } else {
                        this.session = new YouTubeSession(videoId, format.getItag(), entry, streamSource, onEndedListener);
                    }
                }
                if (wasStale) {
                    streamSource.close();
                    this.cache.release(entry);
                    return null;
                }

                // The listener is attached only after the session is installed, so stale loads
                // never feed it.
                entry.addListener(onEndedListener);
                // The whole file is fetched; the stream gets each range as it is cached, starting
                // with what the cache already holds.
                entry.getSource().getFullDownload().set(true);
                entry.getSource().resume();
                onEndedListener.invoke();

                // Prefer the output's actual sample rate and channel count when it reports them
                StreamInfo outStats = this.engine.getOutputStats();
                // Values reported by the output win; a rate or channel count of 0 or less falls
                // back to the caller's argument.
                Integer outRate = outStats.sampleRateHz > 0 ? Integer.valueOf(outStats.sampleRateHz) : null;
                if (outRate != null) {
                    sampleRate = outRate;
                }
                Integer outChannels = outStats.channelCount > 0 ? Integer.valueOf(outStats.channelCount) : null;
                int channels = outChannels != null ? outChannels.intValue() : channelCount;

                // The start frame is the rate multiplied by the start time. Example: 48000 Hz at
                // 2500 ms gives 48000 * 2500 / 1000 = 120000.
                boolean success = this.engine.deckLoadStream(streamSource, format.getDurationMillis(), sampleRate, channels, sampleRate * startMs / 1000L);

                // A stop during the deck load makes the outcome irrelevant, so null is returned
                // without logging.
                if (generation != this.generation) {
                    return null;
                }
                Log.i("SampleYouTubePlay", StringConcat.join(videoId, ": itag ", format.getItag(), " ", success ? "playing" : "failed to open"));
                if (success) {
                    return PlaySuccess.INSTANCE;
                }
                // A message already stored in errorMessage takes priority over the generic failure
                // text.
                String message = this.errorMessage;
                return new PlayFailure(message == null ? "The video could not be played" : message);
            }
            return null;
        } catch (Throwable undeclared) {
            // Lets checked exceptions such as IOException leave a method whose throws clause is
            // the only declared path.
            throw rethrow(undeclared);
        }
    }

    public final void reportStatus(String itag, String videoId) {
        // Status reports run one at a time on their own single thread: the stream of the video
        // is looked up ahead, so a later play finds it resolved.
        this.queueExecutor.execute(() -> YouTubeLookups.resolve(this.sourceFactory, videoId, itag));
    }

    /**
     * Bumping the generation and detaching the session happen under one lock, so an openAndPlay in
     * flight sees itself as stale.
     */
    public final void stop() {
        YouTubeSession old;
        synchronized (this.lock) {
            this.generation++;
            old = this.session;
            this.session = null;
        }
        this.loading = false;
        this.prepared = false;
        // A seek still waiting is taken out and reported on the handler thread, so its caller is
        // not left waiting.
        PendingSeek abandonedSeek = (PendingSeek) this.pendingSeek.getAndSet(null);
        if (abandonedSeek != null) {
            this.handler.post(new SeekNotifier(abandonedSeek, (byte) 0));
        }
        if (old != null) {
            // The old source is aborted before the wait below, and closed only after it.
            old.getSource().abort();
        }
        try {
            // On this single thread, the empty task finishes only after earlier queued tasks, such
            // as seeks, so this waits up to three seconds for them. A timeout or interrupt is
            // ignored.
            this.urlExecutor.submit(() -> { }).get(3000L, TimeUnit.MILLISECONDS);
        } catch (Throwable failure) {
            // Ignored.
        }
        if (old != null) {
            // The session is already detached, so its listener feeds nothing more; the source is
            // closed and the entry released.
            old.getSource().close();
            this.cache.release(old.getEntry());
        }
    }

    public final void seek(long positionMs, Function1 onReady) {
        // The seek records the generation current when it was made, together with the callback to
        // call when it is handled.
        PendingSeek newest = new PendingSeek(positionMs, this.generation, onReady);
        PendingSeek superseded = (PendingSeek) this.pendingSeek.getAndSet(newest);
        if (superseded != null) {
            this.handler.post(new SeekNotifier(superseded, (byte) 1));
        }
        // The source is interrupted only when playback is prepared and a session exists.
        if (this.prepared) {
            YouTubeSession it = this.session;
            if (it != null) {
                it.getSource().interrupt(true);
            }
        }
        // One task is queued for each call, while pendingSeek keeps only the newest seek.
        this.urlExecutor.execute(new SeekTask((byte) 0, this));
    }

    public final void release() {
        // stop runs first so the session is freed. shutdownNow then interrupts running tasks, and
        // the executors reject later submissions with RejectedExecutionException, so the player
        // can't be used again.
        stop();
        this.urlExecutor.shutdownNow();
        this.playExecutor.shutdownNow();
        this.queueExecutor.shutdownNow();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
