/*
 * Holds one captured object and runs one of seven UI callbacks, chosen by the variant byte, behind
 * a single three-argument invoke. Variants 0 and 2 to 5 are content blocks that receive a scope,
 * the composer and an int of change flags. Each one either emits its UI or tells the composer to
 * skip to the group end. Variant 1 sends a layer position to a captured channel. Any other variant
 * measures one child and reports a value under a slider key.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class SwitchedComposable implements Function3 {
    public final byte variant;
    public final Object captured;

    public SwitchedComposable(byte b, Object obj) {
        this.variant = b;
        this.captured = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int intValue;
        int intValue2;
        switch (this.variant) {
            case 0: {
                LinkedHashMap capturedTexts = (LinkedHashMap) this.captured;
                BoxConstraintsScope scope = (BoxConstraintsScope) obj;
                Composer2 composer2 = (Composer2) obj2;
                intValue = ((Number) obj3).intValue();
                scope.getClass();
                // When the 2 and 4 bits carry no change information, the composer is asked whether
                // the scope changed, and the answer is stored as 4 (changed) or 2 (unchanged).
                if ((intValue & 6) == 0) {
                    intValue |= composer2.changed(scope) ? 4 : 2;
                }
                // The body runs unless the flags masked by 19 equal 18. For example, flags 16 with
                // an unchanged scope give 16|2 = 18, so false is passed and the composer may skip.
                if (composer2.shouldExecute(intValue & 1, (intValue & 19) != 18)) {
                    float maxWidth = scope.getMaxWidth();
                    // Each entry places the text of its list's last message. Key 30 with maxWidth
                    // 300 gives an x offset of 30/60*300 - 7 = 143. An empty list makes last()
                    // throw NoSuchElementException.
                    for (Map.Entry next : (Set<Map.Entry>) capturedTexts.entrySet()) {
                        int intValue3 = ((Number) next.getKey()).intValue();
                        List list = (List) next.getValue();
                        String word = ((ChatMessage) CollectionsKt.last(list)).text;
                        Modifier.Companion companion = Modifier.Companion.INSTANCE;
                        Modifier offset = ClickableModifiers.offsetModifier(companion, (intValue3 / 60.0f) * maxWidth - 7.0f, 0.0f, 2);
                        boolean changed = composer2.changedInstance(list);
                        Object rememberedValue = composer2.rememberedValue();
                        // The click action is rebuilt only when the list instance changed or
                        // nothing was remembered yet, so an unchanged list keeps its callback.
                        if (changed || rememberedValue == ComposeSpacing.EMPTY) {
                            rememberedValue = new PressScaleAction(list, (byte) 0);
                            composer2.updateRememberedValue(rememberedValue);
                        }
                        // A null message text is shown as an empty string, at 12 sp.
                        TextComposable.Text(word == null ? "" : word, ClickableModifiers.withCallback(offset, (Function1) rememberedValue), 0L, StateFactory.packSp(12), null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 24576, 0, 262124);
                    }
                    return Unit.INSTANCE;
                }
                composer2.skipToGroupEnd();
                return Unit.INSTANCE;
            }
            case 1: {
                ChannelHolder holder = (ChannelHolder) this.captured;
                LayerPosition position = (LayerPosition) obj2;
                // Only the second argument is used, and its value is sent with the center
                // arrangement.
                holder.channel.send(position.value, Arrangement2.CenterArrangement);
                return Unit.INSTANCE;
            }
            case 2: {
                ButtonHolder params = (ButtonHolder) this.captured;
                RowScope rowScope = (RowScope) obj;
                Composer2 composer22 = (Composer2) obj2;
                intValue2 = ((Number) obj3).intValue();
                rowScope.getClass();
                if (composer22.shouldExecute(intValue2 & 1, (intValue2 & 17) != 16)) {
                    ActionButton.render(params.content, composer22, 0);
                    return Unit.INSTANCE;
                }
                composer22.skipToGroupEnd();
                return Unit.INSTANCE;
            }
            case 3: {
                Callback3 callback3 = (Callback3) this.captured;
                Pair pair = (Pair) obj;
                Composer2 composer23 = (Composer2) obj2;
                intValue2 = ((Number) obj3).intValue();
                if ((intValue2 & 6) == 0) {
                    // Bit 8 selects changedInstance instead of changed for the pair check.
                    intValue2 |= ((intValue2 & 8) == 0 ? composer23.changed(pair) : composer23.changedInstance(pair)) ? 4 : 2;
                }
                if (composer23.shouldExecute(intValue2 & 1, (intValue2 & 19) != 18)) {
                    // Unpacks the pair into the callback's first two arguments and passes 0 as its
                    // change flags.
                    callback3.invoke(pair.getFirst(), pair.getSecond(), composer23, Integer.valueOf(0));
                    return Unit.INSTANCE;
                }
                composer23.skipToGroupEnd();
                return Unit.INSTANCE;
            }
            case 4: {
                PodcastControls controls = (PodcastControls) this.captured;
                BoxScope boxScope = (BoxScope) obj;
                Composer2 composer24 = (Composer2) obj2;
                intValue2 = ((Number) obj3).intValue();
                boxScope.getClass();
                if (composer24.shouldExecute(intValue2 & 1, (intValue2 & 17) != 16)) {
                    String formatSpeedLabel = ComposeUtils.formatSpeedLabel(controls.speed);
                    TextStyle textStyle = ((AppTheme) composer24.consume(LocalTheme.local)).labelStyle;
                    // A speed of exactly 1.0 uses the normal color. Any other speed is highlighted
                    // at 0.88 alpha, shown bold at 12 sp.
                    long j = controls.speed == 1.0f ? Color.NORMAL : Color.withAlpha(Color.HIGHLIGHT, 0.88f);
                    FontWeight fontWeight = FontWeight.Bold;
                    TextComposable.Text(formatSpeedLabel, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, TextStyle.copy(textStyle, j, StateFactory.packSp(12), fontWeight, null, null, 0L, 0, 0L, null, 16777208), composer24, 0, 0, 131070);
                    return Unit.INSTANCE;
                }
                composer24.skipToGroupEnd();
                return Unit.INSTANCE;
            }
            case 5: {
                VideoControls videoControls = (VideoControls) this.captured;
                BoxScope boxScope2 = (BoxScope) obj;
                Composer2 composer25 = (Composer2) obj2;
                intValue2 = ((Number) obj3).intValue();
                boxScope2.getClass();
                if (composer25.shouldExecute(intValue2 & 1, (intValue2 & 17) != 16)) {
                    // Tinted with the highlight color while on and the normal color otherwise.
                    long tint = videoControls.on ? Color.withAlpha(Color.HIGHLIGHT, 0.88f) : Color.NORMAL;
                    Modifier.Companion companion2 = Modifier.Companion.INSTANCE;
                    ActionDispatcher.icon(com.garmetix.app.R.drawable.ic_fmi_video, null, LayoutModifiers.size(companion2, 20), tint, composer25, 432);
                    return Unit.INSTANCE;
                }
                composer25.skipToGroupEnd();
                return Unit.INSTANCE;
            }
            default: {
                SliderState sliderState = (SliderState) this.captured;
                Density density = (Density) obj;
                MeasureScope measureScope = (MeasureScope) obj2;
                // Measures the single child with the incoming constraints and reports the child's
                // own size as the layout size.
                Placeable measure = measureScope.measure(((Constraints) obj3).value);
                float f = Float.NaN;
                if (ApproxEquality.areEqual(f, f)) {
                    // Here the value is half the child's width for a vertical slider and half its
                    // height otherwise. A 40 by 20 horizontal child gives 10.
                    intValue2 = sliderState.orientation == Orientation.Vertical ? measure.width / 2 : measure.height / 2;
                } else {
                    intValue2 = density.roundToPx(Float.NaN);
                }
                // Publishes the value under Slider.SliderColors and hands placement to a
                // TimelineMapper built from the measured child.
                return density.layout(measure.width, measure.height, MapsKt.mapOf(TuplesKt.to(Slider.SliderColors, Integer.valueOf(intValue2))), new TimelineMapper(measure, (byte) 5));
            }
        }
    }
}
