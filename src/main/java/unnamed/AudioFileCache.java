package unnamed;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * The audio file cache half of DiskLruCache (the first commit merged it there with unrelated
 * code): a directory of key.data / key.properties pairs under a byte limit, with editors counted
 * per key.
 */
public final class AudioFileCache {

    public Object directory;
    public int maxSize;
    public Object entries;
    public Object lockCounts;

    /**
     * The key is the SHA-1 digest of the UTF-8 bytes, each byte formatted and joined with no
     * separator. The files are deleted only when no editor holds that key open.
     */
    public final synchronized void evict(String str) throws NoSuchAlgorithmException {
        // File names come from the SHA-1 digest of the given string
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        byte[] hash = digest.digest(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b));
        String key = hex.toString();
        if (!((HashMap) this.entries).containsKey(key)) {
            new File((File) this.directory, key.concat(".data")).delete();
            new File((File) this.directory, key.concat(".properties")).delete();
        }
    }

    /**
     * Every open increments the key's lock count, and nested opens share one entry. Each open
     * needs a matching closeEditor.
     */
    public final synchronized RangeCacheEntry openEditor(String str, String key) {
        RangeCacheEntry entry = (RangeCacheEntry) ((HashMap) this.entries).get(key);
        if (entry == null) {
            String key2 = key.concat(".data");
            File newlyWritten = new File((File) this.directory, key2);
            String key3 = key.concat(".properties");
            entry = new RangeCacheEntry(key, str, newlyWritten, new File((File) this.directory, key3));
            ((HashMap) this.entries).put(key, entry);
        }
        Integer lock = (Integer) ((HashMap) this.lockCounts).get(key);
        int count = (lock != null ? lock.intValue() : 0) + 1;
        ((HashMap) this.lockCounts).put(key, count);
        return entry;
    }

    /**
     * Only the last close removes the entry, saves it and trims. A missing count is read as 1, so
     * closing an unknown key goes straight to saving.
     */
    public final void closeEditor(RangeCacheEntry entry) {
        synchronized (this) {
            Integer lock = (Integer) ((HashMap) this.lockCounts).get(entry.cacheKey);
            int count = (lock != null ? lock.intValue() : 1) - 1;
            int ft = count;
            if (ft > 0) {
                ((HashMap) this.lockCounts).put(entry.cacheKey, Integer.valueOf(ft));
                return;
            }
            ((HashMap) this.lockCounts).remove(entry.cacheKey);
            ((HashMap) this.entries).remove(entry.cacheKey);
            // A failing save is caught and dropped, so trimming still runs.
            try {
                entry.save();
            } catch (Throwable th) {
                // dropped
            }
            trimToSize();
        }
    }

    /**
     * Only the .data length counts toward the total; a missing .data file counts as 0. Deletion
     * stops once the total is within maxSize, and entries open in an editor are never deleted.
     */
    public final synchronized void trimToSize() {
        File[] dirFiles = ((File) this.directory).listFiles(f -> f.getName().endsWith(".properties"));
        if (dirFiles == null) {
            return;
        }
        ArrayList lruEntries = new ArrayList(dirFiles.length);
        int length = dirFiles.length;
        int i = 0;
        while (i < length) {
            File file = dirFiles[i];
            String name = file.getName();
            name.getClass();
            String key = StringsKt.removeSuffix(name, ".properties");
            long lastModified = file.lastModified();
            File newlyWritten = new File((File) this.directory, key.concat(".data"));
            lruEntries.add(new Triple(key, Long.valueOf(lastModified), Long.valueOf(newlyWritten.length())));
            i++;
        }
        int size = lruEntries.size();
        long total = 0L;
        int i2 = 0;
        while (i2 < size) {
            Object obj = lruEntries.get(i2);
            total += ((Number) ((Triple) obj).getThird()).longValue();
            i2++;
        }
        Iterable lruEntries2 = CollectionsKt.sortedWith(lruEntries, Comparator.comparingLong(t -> (Long) ((Triple) t).getSecond()));
        Iterator it = lruEntries2.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            Triple entry = (Triple) next;
            String key2 = (String) entry.component1();
            long entryLen = ((Number) entry.component3()).longValue();
            if (total <= this.maxSize) {
                break;
            }
            if (((HashMap) this.entries).containsKey(key2)) {
                continue;
            }
            new File((File) this.directory, key2.concat(".data")).delete();
            new File((File) this.directory, key2.concat(".properties")).delete();
            total -= entryLen;
        }
    }

    /**
     * The byte limit is narrowed to int, so limits above Integer.MAX_VALUE are capped at
     * Integer.MAX_VALUE.
     */
    public AudioFileCache(File cacheDir, long maxSize) {
        this.directory = cacheDir;
        this.maxSize = (int) Math.min(maxSize, Integer.MAX_VALUE);
        this.entries = new HashMap();
        this.lockCounts = new HashMap();
    }

}
