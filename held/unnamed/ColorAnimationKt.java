/*
 * Animates a color inside composition. Bit 2 of defaults selects defaultSpec and bit 4 the label
 * "ColorAnimation", in place of the passed values. A remembered converter is rebuilt whenever the
 * target color changes.
 */
package unnamed;

public abstract class ColorAnimationKt {
   public static final RetryPolicy defaultSpec = ActionDispatcher.createSpringSpec(0.0F, 0.0F, null, 7);

   public static final FactoryRef animateColor(long color, ResolvedSource spec, String label, Composer2 composer, int changed, int defaults) {
      ResolvedSource animationSpec = (defaults & 2) != 0 ? defaultSpec : spec;
      String animationLabel = (defaults & 4) != 0 ? "ColorAnimation" : label;
      boolean spaceChanged = composer.changed(Color.fromLong(color));
      Object converter = composer.rememberedValue();
      if (spaceChanged || converter == ComposerState.EMPTY) {
         converter = (SnapshotPolicy) ColorSpecFactory.function.invoke(Color.fromLong(color));
         composer.updateRememberedValue(converter);
      }

      SnapshotPolicy policy = (SnapshotPolicy) converter;
      // The caller's bits 4-6 (0x70) move to 7-9 (0x380), and its bits 7-9 (0x380) move to 13-15
      // (0xE000). For example, changed 0x10 becomes 0x80.
      return AnimateUtils.animateValue(new Color(color), policy, animationSpec, null, animationLabel, composer, changed << 3 & 0x380 | changed << 6 & 0xe000, 8);
   }
}
