/*
 * Returns the held Bitmap as an in-memory fetch result. The Bitmap is wrapped and tagged
 * DataSource.MEMORY, and the context is ignored.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapFetcher implements Fetcher {
   public final Bitmap bitmap;

   public BitmapFetcher(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   @Override
   public Object load(FetchContext context) {
      return new ImageFetchResult(new BitmapWrapper(this.bitmap), false, DataSource.MEMORY);
   }
}
