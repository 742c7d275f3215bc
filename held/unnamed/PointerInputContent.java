/*
 * Composable content for a constraint-aware box that draws a square board sized to the smaller of
 * the available width and height. The board is padded, filled with the theme's board color, given
 * semantics and a pointer input handler, and drawn by a remembered BoardDrawer. Three remembered
 * objects are kept in a fixed order: the semantics block, the pointer handler and the drawer, each
 * rebuilt only when its inputs change.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class PointerInputContent implements Function3 {
   public final GameTheme contentState;
   public final Set keys;
   public final Function1 onEvent;
   public final ScrollState scrollState;
   public final float spacing;

   public PointerInputContent(GameTheme contentState, Set keys, Function1 onEvent, ScrollState scrollState, float spacing) {
      this.contentState = contentState;
      this.keys = keys;
      this.onEvent = onEvent;
      this.scrollState = scrollState;
      this.spacing = spacing;
   }

   @Override
   public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
      BoxConstraintsScope scope = (BoxConstraintsScope) scopeArg;
      Composer2 composer = (Composer2) composerArg;
      int changed = (Integer) changedArg;
      // When the caller has not already reported whether scope changed (bits 0b110 clear), the
      // composer is asked: 4 means changed and 2 means unchanged.
      if ((changed & 6) == 0) {
         changed |= composer.changed(scope) ? 4 : 2;
      }

      // Recomposition may skip the body only when changed & 19 equals 18, that is, scope unchanged
      // (2) plus bit 16 set and bit 1 clear. For example, changed 18 may skip, while 2 or 4 always
      // run the body.
      if (composer.shouldExecute(changed & 1, (changed & 19) != 18)) {
         float size = Math.min(scope.getMaxWidth(), scope.getMaxHeight());
         ContentPadding clipped = Animations.withPadding(LayoutModifiers.squareSize(ModifierCompanion.EMPTY, size), PaddingValuesFactory.uniform(14.0F));
         GameTheme contentState = this.contentState;
         ContentPadding background = BackgroundUtils.applyBackgroundColor(clipped, contentState.board, Log2.defaultColor);
         // Remembered slots are read by position, so the three rememberedValue calls must happen
         // in this same order on every pass.
         Object semanticsBlock = composer.rememberedValue();
         EmptyValue empty = ComposerState.EMPTY;
         if (semanticsBlock == empty) {
            semanticsBlock = new SemanticsLambdas((byte) 17);
            composer.updateRememberedValue(semanticsBlock);
         }

         ContentPadding semantics = SemanticsModifiers.semantics(background, false, (Function1) semanticsBlock);
         Set keys = this.keys;
         boolean keysChanged = composer.changedInstance(keys);
         Function1 onEvent = this.onEvent;
         boolean handlerChanged = keysChanged | composer.changed(onEvent);
         Object handler = composer.rememberedValue();
         if (handlerChanged || handler == empty) {
            // The handler is rebuilt when the keys instance or onEvent changes, so pointerInput
            // always sees the current pair.
            handler = new KeyedPointerHandler(keys, onEvent, (byte) 0);
            composer.updateRememberedValue(handler);
         }

         ContentPadding pointer = PointerInputModifiers.pointerInput(semantics, keys, (PointerInputEventHandler) handler);
         boolean stateChanged = composer.changed(contentState);
         ScrollState scrollState = this.scrollState;
         boolean scrollChanged = stateChanged | composer.changedInstance(scrollState);
         float spacing = this.spacing;
         // The drawer depends on contentState, scrollState, spacing and keys, so a change to any
         // of them builds a new BoardDrawer.
         boolean drawerChanged = scrollChanged | composer.changedFloat(spacing) | composer.changedInstance(keys);
         Object drawer = composer.rememberedValue();
         if (drawerChanged || drawer == empty) {
            drawer = new BoardDrawer(contentState, scrollState, spacing, keys);
            composer.updateRememberedValue(drawer);
         }

         ActionDispatcher.box(0, composer, pointer, (Function1) drawer);
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }
}
