/*
 * Builds one of several lazily created values, chosen by the selector byte fixed at construction.
 * The values are fresh false-valued states, Unit, zero Packed values, a list of EC public keys
 * parsed from PEM text, a flag telling whether the native inference runtime is usable, or a disk
 * cache sized from the volume that holds it. The Worker constructor fixes the selector at 11,
 * which reaches the default branch and throws. Any throwable, checked ones included, leaves invoke
 * unchanged through sneakyThrow.
 */
package unnamed;

import android.os.StatFs;

import androidx.work.Worker;

import com.garmetix.engine.UnpluggedNative;

import computer.iroh.UniffiLib;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class LazyInitTask implements Function0 {
    /**
     * Selects the branch in invoke: 0 to 10 build a value, and any other value throws.
     */
    public final byte selector;

    /**
     * The worker is not stored. Selector 11 makes every invoke throw the foreground-info error.
     */
    public LazyInitTask(Worker worker) {
        this.selector = 11;
    }

    @Override
    public final Object invoke() {
        byte b = this.selector;
        try {
            switch (b) {
                // Each call returns a new state object, so a caller that needs one shared state
                // has to keep the result.
                case 0:
                    return StateFactory.mutableStateOf(Boolean.FALSE);
                case 1:
                    return StateFactory.mutableStateOf(Boolean.FALSE);
                case 2:
                    return StateFactory.mutableStateOf(Boolean.FALSE);
                case 3:
                    return StateFactory.mutableStateOf(Boolean.FALSE);
                case 4:
                    return Unit.INSTANCE;
                case 5:
                    return new Packed(0L);
                case 6:
                    return new Packed(0L);
                case 7:
                    // Parses every configured key. One malformed entry aborts the whole list with
                    // the decoder's or the key factory's exception.
                    Iterable encodedKeys = EncodedKeys.encodedKeys;
                    int size = CollectionsKt.h(encodedKeys);
                    ArrayList arrayList = new ArrayList(size);
                    Iterator it = encodedKeys.iterator();
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        str.getClass();
                        // Each entry must hold an X.509 SubjectPublicKeyInfo encoding of an
                        // elliptic-curve key. getInstance throws NoSuchAlgorithmException if no EC
                        // provider exists.
                        KeyFactory keyFactory = KeyFactory.getInstance("EC");
                        Base64.Decoder decoder = Base64.getDecoder();
                        // Drop the PEM armour lines and keep the base64 body
                        ArrayList bodyLines = new ArrayList();
                        for (Object line : StringsKt.lines(str)) {
                            if (!StringsKt.W((String) line, "-----")) {
                                bodyLines.add(line);
                            }
                        }
                        // The basic decoder rejects line breaks and other characters outside the
                        // base64 alphabet, so the remaining text must be plain base64 once
                        // trimmed.
                        byte[] decode = decoder.decode(StringsKt.trim(CollectionsKt.k(bodyLines, "", null, null, null, 62)).toString());
                        decode.getClass();
                        PublicKey generatePublic = keyFactory.generatePublic(new X509EncodedKeySpec(decode));
                        generatePublic.getClass();
                        arrayList.add(generatePublic);
                    }
                    return arrayList;
                case 8:
                    return UniffiLib.a();
                case 9:
                    // Returns whether the native runtime can be used. On either false result,
                    // UnpluggedNative.message is set to the reason.
                    UnpluggedNative unpluggedNative = UnpluggedNative.INSTANCE;
                    boolean z = false;
                    // Only UnsatisfiedLinkError is handled here; other errors reach the outer
                    // catch and are rethrown.
                    try {
                        System.loadLibrary("dyla_unplugged");
                    } catch (UnsatisfiedLinkError e) {
                        String message = e.getMessage();
                        if (message == null) {
                            message = "libdyla_unplugged.so is not in this build";
                        }
                        UnpluggedNative.message = message;
                        return Boolean.valueOf(z);
                    }
                    // A library that loads can still lack the runtime, so this native check gives
                    // the final answer.
                    if (!UnpluggedNative.INSTANCE.nativeAvailable()) {
                        UnpluggedNative.message = "this build has no inference runtime (run tools/ortkit/fetch.sh and rebuild)";
                    } else {
                        z = true;
                    }
                    return Boolean.valueOf(z);
                case 10:
                    WorkDispatcher dispatcher = DiskCacheDefaults.ioDispatcher;
                    EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
                    FilePath path = DiskCacheDefaults.cacheDir.resolve("coil3_disk_cache");
                    // 10485760 bytes is 10 MiB. This size is kept when creating or measuring the
                    // directory throws, because the catch leaves j as it is.
                    long j = 10485760L;
                    try {
                        File file = path.toFile();
                        file.mkdir();
                        String absolutePath = file.getAbsolutePath();
                        StatFs statFs = new StatFs(absolutePath);
                        long blockCountLong = statFs.getBlockCountLong();
                        // This is the total size of the volume, not its free space. For a 1 GiB
                        // volume, 1073741824 × 0.02 gives 21474836 bytes, which lies inside the
                        // bounds. A 64 GiB volume gives about 1.37 GB and is capped at 262144000.
                        j = statFs.getBlockSizeLong() * blockCountLong;
                        // 2% of the volume, kept between 10 MiB and 250 MiB
                        j = RangesKt.coerceIn((long) (j * 0.02d), 10485760L, 262144000L);
                    } catch (Exception unused) {
                    }
                    // Cache work runs on the dispatcher from DiskCacheDefaults with no extra
                    // coroutine context.
                    return new DiskCacheImpl(j, path, dispatcher, emptyCoroutineContext);
                // Selectors outside 0 to 10, including 11 from the Worker constructor, end here.
                default:
                    throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
            }
        } catch (Throwable th) {
            // Rethrows the original throwable without wrapping it, so callers see the real
            // exception type even when it is checked.
            throw sneakyThrow(th);
        }
    }

    public LazyInitTask(byte b) {
        this.selector = b;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the throwable leaves as it
        // is. The RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
