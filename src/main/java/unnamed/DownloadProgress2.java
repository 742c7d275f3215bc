/*
 * Immutable pair of done and total counts with value equality on both fields.
 */
package unnamed;

public final class DownloadProgress2 implements ModelList {
   public final long done;
   public final long total;

   public DownloadProgress2(long done, long total) {
      this.done = done;
      this.total = total;
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof DownloadProgress2)) {
         return false;
      } else {
         DownloadProgress2 other = (DownloadProgress2) object;
         if (done != other.done) {
            return false;
         }
         return (total == other.total);
      }
   }

   @Override
   public final int hashCode() {
      // Computes 31 * hash(done) + hash(total). For small non-negative values Long.hashCode
      // returns the value itself, so done 1 and total 2 give 31 + 2 = 33.
      return Long.hashCode(total) + Long.hashCode(done) * 31;
   }

   @Override
   public final String toString() {
      // The text is assembled from the pieces "Downloading(done=", ", total=" and a closing
      // parenthesis around the two values.
      StringBuilder sb = HashCombiner.beginFields(done, "Downloading(done=", ", total=");
      return BuilderStrings.appendLast(total, ")", sb);
   }
}
