/*
 * Turns content changes into channel signals. selfChange and uri are discarded, so a collector
 * learns only that something changed. The handler given to ContentObserver sets the thread
 * onChange runs on.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import kotlin.Unit;

import kotlinx.coroutines.channels.Channel;

// Sends Unit to the channel on every content change
public final class ChannelContentObserver extends ContentObserver {
   public final Channel channel;

   public ChannelContentObserver(Channel channel, Handler handler) {
      super(handler);
      this.channel = channel;
   }

   public final void onChange(boolean selfChange, Uri uri) {
      ChannelSends.trySend(channel, Unit.INSTANCE);
   }
}
