/*
 * Tracks one cached download on disk: a data file, plus a properties file that records the URL,
 * which byte ranges of the data are present, the total length, and optional resolvedUrl, mimeType
 * and etag values. The constructor restores this state from the properties file, isComplete checks
 * whether the stored ranges cover the whole content, and save writes the state back. The ranges
 * list is read only while its own monitor is held.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class RangeCacheEntry {
   public final String cacheKey;
   public final File dataFile;
   public final File propertiesFile;
   public final ByteRanges ranges;
   public volatile String url;
   /**
    * Stays -1 while the total length is unknown. isComplete treats any value of 0 or below as not
    * complete.
    */
   public volatile long contentLength;
   public volatile String resolvedUrl;
   public volatile String mimeType;
   public volatile String etag;

   public RangeCacheEntry(String cacheKey, String url, File dataFile, File propertiesFile) {
      this.cacheKey = cacheKey;
      this.dataFile = dataFile;
      this.propertiesFile = propertiesFile;
      this.url = url;
      this.contentLength = -1L;

      // A missing or unreadable properties file leaves the entry empty
      Properties properties;
      try {
         Properties loaded = new Properties();
         try (FileInputStream stream = new FileInputStream(propertiesFile)) {
            loaded.load(stream);
         }
         properties = loaded;
      } catch (Throwable e) {
         properties = null;
      }

      ByteRanges ranges;
      // Stored ranges are restored only when the data file exists as a regular file. Otherwise the
      // entry starts with no ranges, as if nothing were cached.
      if (properties != null && this.dataFile.isFile()) {
         String rangesProperty = properties.getProperty("ranges");
         ranges = new ByteRanges();
         if (rangesProperty != null) {
            // The property is a comma-separated list of start-end pairs. For example,
            // "0-100,200-300" leads to addRange(0, 100) and addRange(200, 300).
            Iterable parts = StringsKt.split(rangesProperty, new char[]{','}, false, 0);
            if (parts != null) {
               nextRange:
               for (String part : (Iterable<String>) parts) {
                  Iterable bounds = StringsKt.split(part, new char[]{'-'}, false, 0);
                  ArrayList<Long> values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bounds, 10));
                  for (String bound : (Iterable<String>) bounds) {
                     Long value = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) bound).toString());
                     if (value == null) {
                        // Ranges with a non-numeric bound are skipped
                        continue nextRange;
                     }

                     values.add(value);
                  }

                  // A part with a single number, such as "5", has no end and adds no range. Any
                  // numbers after the second are dropped.
                  Pair pair = TuplesKt.to(values.get(0), CollectionsKt.getOrNull(values, 1));
                  long start = ((Number) pair.component1()).longValue();
                  Long end = (Long) pair.component2();
                  if (end != null) {
                     ranges.addRange(start, end);
                  }
               }
            }
         }
      } else {
         ranges = new ByteRanges();
      }

      this.ranges = ranges;
      // Length and metadata also load only when the data file exists, so without it contentLength
      // stays -1 and the strings stay null.
      if (properties != null && this.dataFile.isFile()) {
         String lengthProperty = properties.getProperty("length");
         long length = -1L;
         if (lengthProperty != null) {
            // A length that is not a number is treated as unknown, that is, -1.
            Long parsed = StringsKt.toLongOrNull(lengthProperty);
            if (parsed != null) {
               length = parsed;
            }
         }

         this.contentLength = length;
         this.resolvedUrl = properties.getProperty("resolvedUrl");
         this.mimeType = properties.getProperty("mimeType");
         this.etag = properties.getProperty("etag");
      }
   }

   // True once a single range starting at 0 covers the whole known length
   public final boolean isComplete() {
      ByteRanges ranges = this.ranges;
      long contentLength = this.contentLength;
      boolean complete;
      synchronized (ranges) {
         complete = false;
         // For example, with contentLength 1000, the single range with first 0 and last 999 is
         // complete, because 999 + 1 >= 1000. Two ranges, 0..499 and 500..999, do not count as
         // complete, because the list must hold exactly one range.
         if (contentLength > 0L && ranges.value.size() == 1 && ranges.value.get(0).getFirst() == 0L
                 && ranges.value.get(0).getLast() + 1L >= contentLength) {
            complete = true;
         }
      }

      return complete;
   }

   /**
    * Synchronized on the entry so that two saves do not write the same temporary file at once.
    */
   public final synchronized void save() {
      try {
         Properties properties = new Properties();
         // Properties rejects null values, so a null url fails here, and the failure is rethrown
         // from the catch below.
         properties.setProperty("url", this.url);
         ByteRanges ranges = this.ranges;
         String joined;
         synchronized (ranges) {
            // Each range is written as start-end with an exclusive end, the form addRange reads back.
            joined = CollectionsKt.joinToString(ranges.value, ",", "", "", -1, "...", r -> r.getFirst() + "-" + (r.getLast() + 1L));
         }

         properties.setProperty("ranges", joined);
         properties.setProperty("length", String.valueOf(this.contentLength));
         String resolvedUrl = this.resolvedUrl;
         if (resolvedUrl != null) {
            properties.setProperty("resolvedUrl", resolvedUrl);
         }

         String mimeType = this.mimeType;
         if (mimeType != null) {
            properties.setProperty("mimeType", mimeType);
         }

         String etag = this.etag;
         if (etag != null) {
            properties.setProperty("etag", etag);
         }

         // Written to a temporary file first, then moved over the old one
         File tmpFile = new File(this.propertiesFile.getPath() + ".tmp");
         try (FileOutputStream stream = new FileOutputStream(tmpFile)) {
            properties.store(stream, null);
         }

         // If the rename fails, the old file is deleted and the rename is tried once more.
         if (!tmpFile.renameTo(this.propertiesFile)) {
            this.propertiesFile.delete();
            tmpFile.renameTo(this.propertiesFile);
         }

         // Sets the properties file's modification time to the moment of this save.
         this.propertiesFile.setLastModified(System.currentTimeMillis());
      } catch (Throwable e) {
         // Any failure, including an I/O error, is rethrown as it is, through sneakyThrow, without
         // being wrapped.
         throw sneakyThrow(e);
      }
   }

   /**
    * Rethrows any Throwable without declaring it, by casting to an inferred type parameter. The
    * return type only lets callers write "throw sneakyThrow(e)".
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
