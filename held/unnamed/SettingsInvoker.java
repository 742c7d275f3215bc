/*
 * Holds every argument of one settings-screen call and calls settingsScreen again with those
 * values when invoked. The changed value passed to the constructor is discarded. Each replay uses
 * updateChangedFlags(55), so the flags never depend on the original call.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Re-invokes the settings screen composable with the captured arguments
public final class SettingsInvoker implements Function2 {
   public final String title;
   public final String subtitle;
   public final List items;
   /**
    * The timeout is kept as a boxed Long and forwarded as is, including null.
    */
   public final Long timeout;
   public final boolean dismissible;
   public final Function1 onSelect;
   public final Function0 onShow;
   public final Function0 onDismiss;
   public final String tag;
   public final ContentPadding options;

   public SettingsInvoker(String title, String subtitle, List items, Long timeout, boolean dismissible, Function1 onSelect, Function0 onShow, Function0 onDismiss, String tag, ContentPadding options, int changed) {
      this.title = title;
      this.subtitle = subtitle;
      this.items = items;
      this.timeout = timeout;
      this.dismissible = dismissible;
      this.onSelect = onSelect;
      this.onShow = onShow;
      this.onDismiss = onDismiss;
      this.tag = tag;
      this.options = options;
   }

   public final Object invoke(Object composer, Object changed) {
      Composer2 currentComposer = (Composer2) composer;
      ((Integer) changed).getClass();
      // The constant 55 is used on every replay, whatever changed holds.
      int updatedFlags = Preconditions2.updateChangedFlags(55);
      MusicUiUtils.settingsScreen(this.title, this.subtitle, this.items, this.timeout, this.dismissible, this.onSelect, this.onShow, this.onDismiss, this.tag, this.options, currentComposer, updatedFlags);
      return Unit.INSTANCE;
   }
}
