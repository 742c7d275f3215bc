/*
 * Builds the app's font family and text styles when the class loads, and offers a helper that
 * turns a font resource into a Typeface with fallbacks. The static block pairs five font resources
 * with FontWeight constants and wraps them in one FontFamilyRef that every style shares. It then
 * builds a series of TextStyle values from that family and stores one of them in typography.
 * loadTypeface reads fonts through the given Context's resources and passes any failure on without
 * declaring it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;

import com.garmetix.app.R;

import kotlin.collections.ArraysKt;

public abstract class AppTypography {
  public static final TextStyle typography;

  /**
   * The family built from fontResId is tried first. Glyphs it lacks come from the fixed extra-bold
   * font, then from the system sans-serif family. Each call builds new Font objects, so a caller
   * that needs the Typeface often should keep the result. Font.Builder and CustomFallbackBuilder
   * exist only from Android API level 29.
   */
  public static final Typeface loadTypeface(int fontResId, Context context) {
    try {
      Font regularFont = new Font.Builder(context.getResources(), fontResId).build();
      FontFamily regularFamily = new FontFamily.Builder(regularFont).build();

      Font boldFont = new Font.Builder(context.getResources(), R.font.sur_graphics_extra_bold).build();
      FontFamily boldFamily = new FontFamily.Builder(boldFont).build();

      Typeface typeface =
          new Typeface.CustomFallbackBuilder(regularFamily)
              .addCustomFallback(boldFamily)
              .setSystemFallback("sans-serif")
              .build();

      return typeface;
    } catch (Throwable undeclared) {
      // Font.Builder.build() can throw IOException. rethrow passes it on as the same exception
      // type, even though this method declares none.
      throw rethrow(undeclared);
    }
  }

  static {
    // The last three entries pair the same bold resource with three different FontWeight
    // constants, so those weights all draw from one file.
    Item[] items = new Item[5];
    items[0] = BorderModifiers.createItem(R.font.sf_pro_display_regular, FontWeight.p);
    items[1] = BorderModifiers.createItem(R.font.sf_pro_display_medium, FontWeight.q);
    items[2] = BorderModifiers.createItem(R.font.sf_pro_display_bold, FontWeight.r);
    items[3] = BorderModifiers.createItem(R.font.sf_pro_display_bold, FontWeight.s);
    items[4] = BorderModifiers.createItem(R.font.sf_pro_display_bold, FontWeight.t);
    // ArraysKt.asList wraps the array rather than copying it, and every style below gets this same
    // fontFamilyRef instance.
    FontFamilyRef fontFamilyRef = new FontFamilyRef(ArraysKt.asList(items));
    // These styles pass 0L as the first argument and 16645977 as the last. The two styles after
    // base pass a Colors value as the first argument and a mask one lower as the last.
    new TextStyle(
        0L,
        StateFactory.sp(34),
        FontWeight.s,
        fontFamilyRef,
        StateFactory.em(-0.5),
        null,
        0,
        StateFactory.sp(40),
        16645977);
    new TextStyle(
        0L,
        StateFactory.sp(22),
        FontWeight.s,
        fontFamilyRef,
        StateFactory.em(0.2),
        null,
        0,
        StateFactory.sp(28),
        16645977);
    new TextStyle(
        0L,
        StateFactory.sp(16),
        FontWeight.r,
        fontFamilyRef,
        StateFactory.em(0.15),
        null,
        0,
        StateFactory.sp(22),
        16645977);
    new TextStyle(
        0L,
        StateFactory.sp(14),
        FontWeight.p,
        fontFamilyRef,
        StateFactory.em(0.1),
        null,
        0,
        StateFactory.sp(20),
        16645977);
    new TextStyle(
        0L,
        StateFactory.sp(12),
        FontWeight.p,
        fontFamilyRef,
        StateFactory.em(0.2),
        null,
        0,
        StateFactory.sp(16),
        16645977);
    new TextStyle(
        0L,
        StateFactory.sp(13),
        FontWeight.q,
        fontFamilyRef,
        StateFactory.em(0.6),
        null,
        0,
        StateFactory.sp(18),
        16645977);
    new TextStyle(
        0L,
        StateFactory.sp(11),
        FontWeight.q,
        fontFamilyRef,
        StateFactory.em(0.8),
        null,
        0,
        StateFactory.sp(14),
        16645977);
    TextStyle base = TextStyleDefaults.DEFAULT;

    new TextStyle(
        Colors.primaryColor,
        StateFactory.sp(15),
        FontWeight.q,
        fontFamilyRef,
        StateFactory.em(0.8),
        null,
        0,
        StateFactory.sp(20),
        16645976);
    // This style has the widest em letter spacing of the set, 1.2, and takes its first argument
    // from Colors.secondaryColor.
    typography =
        new TextStyle(
            Colors.secondaryColor,
            StateFactory.sp(12),
            FontWeight.p,
            fontFamilyRef,
            StateFactory.em(1.2),
            null,
            0,
            StateFactory.sp(16),
            16645976);
  }

  /**
   * T is erased, so the cast never fails, and any Throwable, checked or not, propagates unchanged.
   * The RuntimeException return type lets callers write throw rethrow(e), so the compiler treats
   * the path as ending there.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
