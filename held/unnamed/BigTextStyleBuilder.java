package unnamed;

import android.app.Notification;

public final class BigTextStyleBuilder extends NotificationStyle {
   public CharSequence bigText;

    @Override
    public void apply(BuilderWrapper builder) {
        Notification.Builder nativeBuilder = (Notification.Builder) builder.builder;
        // The style attaches itself to the native builder; the big content title is set to null.
        new Notification.BigTextStyle(nativeBuilder).setBigContentTitle(null).bigText(this.bigText);
    }

   @Override
   public String getStyleName() {
      // The reported name is the compat BigTextStyle class name.
      return "androidx.core.app.NotificationCompat$BigTextStyle";
   }
}
