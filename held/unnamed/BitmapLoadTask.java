/*
 * Runs one of two unrelated jobs chosen by kind, casting its four untyped fields differently for
 * each. Kind 0 finishes a batch of artwork loads: once a shared counter reaches the number of
 * media items, it gathers each bitmap, converts each item and stores it at baseIndex plus its
 * position. Any other kind forwards a media period event to the player's dispatch method.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public final class BitmapLoadTask implements Runnable {
   public final byte kind;
   public final Object receiver;
   public final Object state;
   public final Object items;
   public final Object extra;
   public final int baseIndex;

   public BitmapLoadTask(Object receiver, Object state, Object items, Object extra, int baseIndex, byte kind) {
      this.kind = kind;
      this.receiver = receiver;
      this.state = state;
      this.items = items;
      this.extra = extra;
      this.baseIndex = baseIndex;
   }

   @Override
   public final void run() {
      byte kind = this.kind;
      Object extra = this.extra;
      Object items = this.items;
      Object state = this.state;
      Object receiver = this.receiver;
      switch (kind) {
         case 0: {
            Component controller = (Component) receiver;
            AtomicInteger counter = (AtomicInteger) state;
            List mediaItems = (List) items;
            ArrayList futures = (ArrayList) extra;
            // the items are published once the last pending artwork load has finished
            if (counter.incrementAndGet() == mediaItems.size() && !controller.released && (((SessionHolder) controller.owner.sessionHolder).mediaSession.getFlags() & 4L) != 0L) {
               for (int i = 0; i < futures.size(); ++i) {
                  Client future = (Client) futures.get(i);
                  Bitmap thumbnail;
                  // A null future, or one that failed or was cancelled, yields a null thumbnail,
                  // so the item is still published without artwork.
                  if (future != null) {
                     try {
                        thumbnail = (Bitmap) Animations.awaitResult(future);
                     } catch (CancellationException | ExecutionException e) {
                        Log2.logFailure("MCImplLegacy", "Failed to get bitmap", e);
                        thumbnail = null;
                     }
                  } else {
                     thumbnail = null;
                  }

                  controller.owner.setItemAt(MediaItemConverter.convertItem((MediaEntry) mediaItems.get(i), thumbnail), this.baseIndex + i);
               }
            }
            return;
         }
         default: {
            PlayerCallback callback = (PlayerCallback) receiver;
            Pair pair = (Pair) state;
            ContentItem contentItem = (ContentItem) items;
            PlaybackRequest request = (PlaybackRequest) extra;
            ((Player) callback.holder.player).dispatch((Integer) pair.first, (MediaPeriodId) pair.second, contentItem, request, this.baseIndex);
            return;
         }
      }
   }
}
