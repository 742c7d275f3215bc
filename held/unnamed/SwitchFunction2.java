/*
 * Bundles many unrelated one-argument functions, selected by the variant byte fixed at
 * construction. They cover character and number conversions forwarded to helper functions,
 * semantics setters, drawing routines, JSON descriptor and entry formatting, byte-to-hex and key
 * formatting, and several variants that only type-check their argument. Each case casts the
 * argument to the type it expects, so an argument of the wrong type throws ClassCastException, and
 * most cases reject null through getClass.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

import com.garmetix.plugin.api.MediaDownloads;

import computer.iroh.NetworkChangeCallbackImpl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;
import kotlin.time.InstantKt;

public final class SwitchFunction2 implements Function1 {
    /**
     * Chooses the case in invoke. Any value without its own case, including every negative byte,
     * falls to the default branch.
     */
    public final byte variant;

    public SwitchFunction2(byte b) {
        this.variant = b;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object o) {
        byte variant = this.variant;
        byte[] bodyBytes = null;
        switch (variant) {
            // Cases 0 to 4 each pass the character to a different InstantKt function and return
            // its result unchanged.
            case 0:
                return InstantKt.e((Character) o);
            case 1:
                return InstantKt.c((Character) o);
            case 2:
                return InstantKt.a((Character) o);
            case 3:
                return InstantKt.f((Character) o);
            case 4:
                return InstantKt.d((Character) o);
            // Cases 5, 8 and 9 attach a fixed content description to the semantics receiver and
            // return Unit.
            case 5:
                {
                    SemanticsReceiver receiver = (SemanticsReceiver) o;
                    receiver.getClass();
                    SemanticsProperties.setContentDescription(receiver, "Portrait of Steve Jobs");
                    return Unit.INSTANCE;
                }
            // Builds one path from the text rows of PixelPattern, treating each '#' as a filled
            // square cell. It then draws the path twice: once translated up by one unit with the
            // shadow brush, and once in place with the main brush.
            case 6:
                {
                    DrawingScope scope = (DrawingScope) o;
                    scope.getClass();
                    List rows = PixelPattern.rows;
                    long size = scope.getSize();
                    // The size long packs the width in its upper 32 bits and the height in its
                    // lower 32 bits, both as float bits. The width divided by the column count
                    // gives one candidate cell size.
                    float cellByWidth = Float.intBitsToFloat((int) (size >> 32)) / PixelPattern.columns;
                    float height = Float.intBitsToFloat((int) (0xffffffffL & size));
                    List patternRows = PixelPattern.rows;
                    // Taking the smaller candidate keeps the whole pattern inside the bounds. For
                    // example, a size of 200 by 120 with 20 columns and 10 rows gives min(10, 12)
                    // = 10.
                    float cell = Math.min(cellByWidth, height / patternRows.size());
                    PathHandle handle = PathHandles.create();
                    Iterator iterator = patternRows.iterator();
                    int row = 0;
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        int nextRow = row + 1;
                        if (row < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        String line = (String) next;
                        int start = 0;
                        // Each run of '#' characters in a row becomes one rectangle
                        while (start < line.length()) {
                            if (line.charAt(start) != '#') {
                                start++;
                                continue;
                            }
                            int end;
                            // Scans to the end of the run, so end is exclusive. In the row ..##.#
                            // with a cell size of 10, the first run goes from start 2 to end 4,
                            // which gives left 20 and right 40.
                            for (end = start; end < line.length() && line.charAt(end) == '#'; end++) {}
                            float left = start * cell + Float.intBitsToFloat(0);
                            // Top and bottom come from this row and the next one, so each
                            // rectangle is exactly one cell tall.
                            float top = row * cell + Float.intBitsToFloat(0);
                            float right = end * cell + Float.intBitsToFloat(0);
                            float bottom = nextRow * cell + Float.intBitsToFloat(0);
                            PathDirection[] directions = PathDirection.$VALUES;
                            if (Float.isNaN(left) || Float.isNaN(top) || Float.isNaN(right) || Float.isNaN(bottom)) {
                                PathHandles.fail("Invalid rectangle, make sure no value is NaN");
                            }
                            RectF rect = handle.rect;
                            // The handle's RectF is created once and reused for every rectangle,
                            // because addRect copies the rectangle's current bounds into the path.
                            if (rect == null) {
                                rect = new RectF();
                                handle.rect = rect;
                            }
                            rect.set(left, top, right, bottom);
                            Path path = handle.path;
                            RectF bounds = handle.rect;
                            bounds.getClass();
                            path.addRect(bounds, Path.Direction.CCW);
                            start = end;
                        }
                        row = nextRow;
                    }
                    ((CanvasTransform) scope.getDrawContext().transform).translate(0.0F, -1.0F);
                    // The finally block undoes the translation even if the shadow draw throws, so
                    // the main pass is always drawn at the original position.
                    try {
                        DrawingScope.drawPath(scope, handle, PixelBrushes.shadow, null, 60);
                    } finally {
                        ((CanvasTransform) scope.getDrawContext().transform).translate(-0.0F, 1.0F);
                    }
                    DrawingScope.drawPath(scope, handle, PixelBrushes.main, null, 60);
                    return Unit.INSTANCE;
                }
            // Case 7 draws through a ScaledStrokeDrawer, using a stroke 1.1 density units wide and
            // a size of 5 density units in both dimensions.
            case 7:
                {
                    DrawCache cache = (DrawCache) o;
                    cache.getClass();
                    StrokeStyle stroke = new StrokeStyle(cache.getDensity() * 1.1F, 0.0F, 0, 0, 30);
                    float f = cache.getDensity() * 5.0F;
                    long l = Float.floatToRawIntBits(f);
                    // The same float bits fill both halves of the long. With density 2, f is 10,
                    // so both the width and the height read back as 10.
                    long packed = 0xffffffffL & Float.floatToRawIntBits(f) | l << 32;
                    return cache.onDraw(new ScaledStrokeDrawer(packed, stroke));
                }
            case 8:
                {
                    SemanticsReceiver receiver = (SemanticsReceiver) o;
                    receiver.getClass();
                    SemanticsProperties.setContentDescription(receiver, "Search songs");
                    return Unit.INSTANCE;
                }
            case 9:
                {
                    SemanticsReceiver receiver = (SemanticsReceiver) o;
                    receiver.getClass();
                    SemanticsProperties.setContentDescription(receiver, "Clear search");
                    return Unit.INSTANCE;
                }
            // Case 10 returns the response body bytes only when a body exists and is longer than
            // 64 bytes. A body of exactly 64 bytes, or no body at all, yields null.
            case 10:
                {
                    HttpResponse2 response = (HttpResponse2) o;
                    if (response.hasBody) {
                        byte[] bytes = response.body.toBytes();
                        if (bytes.length > 64) {
                            bodyBytes = bytes;
                        }
                    }
                    return bodyBytes;
                }
            // Case 11 declares five elements in a fixed order. Each element gets a lazily resolved
            // descriptor from supplier variants 7 to 11.
            case 11:
                {
                    DescriptorBuilder builder = (DescriptorBuilder) o;
                    builder.getClass();
                    DescriptorSupplier primitive = new DescriptorSupplier((byte) 7);
                    DescriptorBuilder.element(builder, "JsonPrimitive", new LazyDescriptor(primitive));
                    DescriptorSupplier nullValue = new DescriptorSupplier((byte) 8);
                    DescriptorBuilder.element(builder, "JsonNull", new LazyDescriptor(nullValue));
                    DescriptorSupplier literal = new DescriptorSupplier((byte) 9);
                    DescriptorBuilder.element(builder, "JsonLiteral", new LazyDescriptor(literal));
                    DescriptorSupplier object = new DescriptorSupplier((byte) 10);
                    DescriptorBuilder.element(builder, "JsonObject", new LazyDescriptor(object));
                    DescriptorSupplier array = new DescriptorSupplier((byte) 11);
                    DescriptorBuilder.element(builder, "JsonArray", new LazyDescriptor(array));
                    return Unit.INSTANCE;
                }
            // Case 12 renders a map entry as the quoted key, a colon, and the value's string form.
            case 12:
                {
                    Map.Entry entry = (Map.Entry) o;
                    entry.getClass();
                    String key = (String) entry.getKey();
                    JsonValue value = (JsonValue) entry.getValue();
                    StringBuilder builder = new StringBuilder();
                    JsonQuoting.appendQuoted(builder, key);
                    return builder.append(':').append(value).toString();
                }
            // Cases 13 and 25 format a byte as two lowercase hex digits. A negative Byte is
            // formatted as its unsigned value, so 10 gives 0a and -1 gives ff.
            case 13:
                {
                    Object[] args = new Object[1];
                    Byte b = (Byte) o;
                    args[0] = b;
                    b.byteValue();
                    return String.format("%02x", Arrays.copyOf(args, 1));
                }
            // Case 14 returns the full text of the match.
            case 14:
                {
                    MatchResult result = (MatchResult) o;
                    result.getClass();
                    return result.getValue();
                }
            // Cases 15, 17, 18 and 19 and the default branch only type-check the argument. Case 15
            // returns null, and the others return Unit.
            case 15:
                {
                    ((Integer) o).getClass();
                    return null;
                }
            // Case 16 draws a rectangle with Palette.background, passing zero for both packed long
            // arguments.
            case 16:
                {
                    DrawingScope scope = (DrawingScope) o;
                    scope.getClass();
                    DrawingScope.drawRect(scope, Palette.background, 0L, 0L, 126);
                    return Unit.INSTANCE;
                }
            case 17:
                {
                    ((Boolean) o).getClass();
                    return Unit.INSTANCE;
                }
            case 18:
                {
                    ((SemanticsReceiver) o).getClass();
                    return Unit.INSTANCE;
                }
            case 19:
                {
                    ((SemanticsReceiver) o).getClass();
                    return Unit.INSTANCE;
                }
            // Case 20 marks the receiver as a heading.
            case 20:
                {
                    SemanticsReceiver receiver = (SemanticsReceiver) o;
                    receiver.getClass();
                    SemanticsProperties.markAsHeading(receiver);
                    return Unit.INSTANCE;
                }
            // Case 21 joins the three key parts with underscores, so a, b and c give a_b_c.
            case 21:
                {
                    TripleKey key = (TripleKey) o;
                    key.getClass();
                    return key.first + "_" + key.second + "_" + key.third;
                }
            // Case 22 concatenates the prefix and the suffix, treating either one as empty when it
            // is null; a null prefix with suffix x gives x.
            case 22:
                {
                    TextPair pair = (TextPair) o;
                    pair.getClass();
                    String prefix = pair.prefix;
                    String s = prefix == null ? "" : prefix;
                    String suffix = pair.suffix;
                    return s.concat(suffix != null ? suffix : "");
                }
            case 23:
                return MediaDownloads.a((Float) o);
            // Case 24 marks the event as consumed.
            case 24:
                {
                    EventHandle event = (EventHandle) o;
                    event.getClass();
                    event.consumed = true;
                    return Unit.INSTANCE;
                }
            case 25:
                {
                    Object[] args = new Object[1];
                    Byte b = (Byte) o;
                    args[0] = b;
                    b.byteValue();
                    return String.format("%02x", Arrays.copyOf(args, 1));
                }
            // Case 26 renders a preference entry as two spaces, the key name, an equals sign and
            // the value. Byte arrays go through ArraysKt.A with a comma separator and bracket
            // arguments instead of String.valueOf.
            case 26:
                {
                    Map.Entry entry = (Map.Entry) o;
                    entry.getClass();
                    Object value = entry.getValue();
                    String s = value instanceof byte[] ? ArraysKt.A((byte[]) value, ", ", "[", "]", 0, null, 56)
                            : String.valueOf(entry.getValue());
                    return StringBuilders.appendAndBuild(new StringBuilder("  "), ((PreferenceKey) entry.getKey()).name, " = ", s);
                }
            // Cases 27 and 28 forward the argument to NetworkChangeCallbackImpl functions and
            // return their results.
            case 27:
                return NetworkChangeCallbackImpl.p((Long) o);
            case 28:
                return NetworkChangeCallbackImpl.G((Unit) o);
            default:
                {
                    ((Long) o).getClass();
                    return Unit.INSTANCE;
                }
        }
    }
}
