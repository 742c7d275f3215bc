/*
 * Builds PendingIntents that deliver a media-button key event to a given service class. The
 * constructor maps a command number to an Android media key code and rejects unmapped commands. A
 * media id, extras and a foreground flag can then be set before createPendingIntent builds the
 * intent through buildIntent.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

public final class MediaButtonPendingIntent {
   public final Context context;
   public final int keyCode;
   public final int requestCode;
   public final Class receiverClass;
   public boolean foreground;
   public String mediaId;
   public Bundle extras;

   public MediaButtonPendingIntent(Context context, int keyCode, Class receiverClass) {
      int code;
      this.context = context;
      this.keyCode = keyCode;
      // Command 1 maps to KeyEvent 85 (play/pause), 3 to 86 (stop), 6 and 7 to 88 (previous), 8
      // and 9 to 87 (next), 11 to 89 (rewind) and 12 to 90 (fast forward). Any other command
      // yields 0, which fails the isMediaKey check below and throws.
      if (keyCode == 1) {
         code = 85;
      } else if (keyCode == 3) {
         code = 86;
      } else if (keyCode == 11) {
         code = 89;
      } else if (keyCode == 12) {
         code = 90;
      } else {
         switch (keyCode) {
            case 6:
            case 7:
               code = 88;
               break;
            case 8:
            case 9:
               code = 87;
               break;
            default:
               code = 0;
         }
      }

      // The key code doubles as the PendingIntent request code, so each distinct key code gets its
      // own PendingIntent.
      this.requestCode = code;
      Preconditions2.checkArgument(isMediaKey(code));
      this.receiverClass = receiverClass;
      this.foreground = false;
      this.mediaId = null;
      this.extras = Bundle.EMPTY;
   }

   public static Intent buildIntent(Context context, int keyCode, Bundle extras, String mediaId, Class receiverClass) {
      Preconditions2.checkArgument(isMediaKey(keyCode));
      Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
      intent.setData(new Uri.Builder().scheme("androidx").authority("media3.session").appendPath(mediaId == null ? "" : mediaId).build());
      intent.setComponent(new ComponentName(context, receiverClass));
      if (extras != null) {
         intent.putExtras(extras);
      }

      // Action 0 is KeyEvent.ACTION_DOWN.
      intent.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(0, keyCode));
      return intent;
   }

   public static boolean isMediaKey(int keyCode) {
      return keyCode == 87 || keyCode == 88 || keyCode == 86 || keyCode == 90 || keyCode == 89 || keyCode == 85;
   }

   public final PendingIntent createPendingIntent() {
      PendingIntent pendingIntent;
      // Only the command-1 (play/pause) intent starts a foreground service, and only when
      // foreground was set.
      if (this.foreground && this.keyCode == 1) {
         // 201326592 is 0x0C000000, the FLAG_UPDATE_CURRENT and FLAG_IMMUTABLE bits.
         pendingIntent = PendingIntent.getForegroundService(this.context, this.requestCode, buildIntent(this.context, this.requestCode, this.extras, this.mediaId, this.receiverClass), 201326592);
      } else {
         pendingIntent = PendingIntent.getService(this.context, this.requestCode, buildIntent(this.context, this.requestCode, this.extras, this.mediaId, this.receiverClass), 201326592);
      }

      return pendingIntent;
   }

   public final void setExtras(Bundle extras) {
      this.extras = extras;
   }

   public final void setMediaId(String mediaId) {
      this.mediaId = mediaId;
   }

   public final void setForeground(boolean foreground) {
      this.foreground = foreground;
   }
}
