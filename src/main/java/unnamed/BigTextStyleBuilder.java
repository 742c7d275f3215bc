/*
 * Notification style whose apply step attaches a platform BigTextStyle to the underlying builder.
 * The style carries the held bigText and a null big content title.
 */
package unnamed;

import android.app.Notification;
import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

public final class BigTextStyleBuilder extends NotificationCompat.Style {
   public CharSequence bigText;

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        Notification.Builder nativeBuilder = builder.getBuilder();
        new Notification.BigTextStyle(nativeBuilder).setBigContentTitle(null).bigText(this.bigText);
    }

   @Override
   public String getClassName() {
      // Reports the androidx BigTextStyle class name as this style's identity.
      return "androidx.core.app.NotificationCompat$BigTextStyle";
   }
}
