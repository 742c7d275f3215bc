/*
 * Groups unrelated static helpers: Compose pieces for a talk control, header list building and
 * validation, a divider-aware filtered list builder, parcel and service utilities, and bounds
 * mapping between layout coordinators. The composables follow the restart-group pattern: they pack
 * per-parameter change flags, skip the body when nothing changed, cache lambdas with remember
 * keyed on those flags, and register a restart updater. TalkSurface and TalkIndicator both read
 * level values through rememberLevels, and TalkIndicator emits a box node whose child is
 * ColoredBox. The header helpers store names and values interleaved in one list, so pair i maps to
 * slots 2i and 2i+1.
 */
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.ArrayList;
import java.util.stream.IntStream;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public abstract class ComposeWidgets {

    public static final void ColoredDot(float f, long j, Modifier3 modifier, Composer composer, int i) {
        composer.startRestartGroup(483857943);
        // Each parameter takes a three-bit slot in the change mask: f in mask 14 and j in mask
        // 112, where 2 means unchanged and 4 changed. The 384 ORed in marks the third slot as
        // static.
        int i3 = i | (composer.changed(f) ? 4 : 2) | (composer.changed(j) ? 32 : 16) | 384;
        int i4 = 1;
        // The body is skipped only when the force bit is clear and the masked value equals 146,
        // meaning every slot reports unchanged. For example, a changed f puts 4 in mask 14, so the
        // body runs.
        if (composer.shouldExecute(i3 & 1, (i3 & 147) != 146)) {
            // The padding modifier is built from the default modifier alone, with fixed amounts 26
            // and 14.
            Modifier3 paddingSymmetric = SizeModifiers.paddingSymmetric(ModifierCompanion.Default, 26.0f, 14.0f);
            int z = (i3 & 14) == 4 ? 1 : 0;
            if ((i3 & 112) != 32) {
                i4 = 0;
            }
            Object rememberedValue = composer.rememberedValue();
            ComposeDefaults companion = Composer2.Empty;
            // The lambda is rebuilt when either input changed or nothing is remembered yet;
            // otherwise the cached instance is reused, so apply sees a stable object.
            if ((z | i4) != 0 || rememberedValue == companion) {
                rememberedValue = new ColorDotLambda(j, f);
                composer.updateRememberedValue(rememberedValue);
            }
            ActionDispatcher.apply(0, composer, paddingSymmetric, (Function1) rememberedValue);
            modifier = ModifierCompanion.Default;
        } else {
            composer.skipToGroupEnd();
        }
        // endRestartGroup may return null; when it returns a scope, that scope's updater is given
        // this call's arguments so the group can be run again.
        ScopeUpdate endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updater = new BoundCallback(f, j, modifier, i);
        }
    }

    public static final void ColoredBox(long j, Modifier3 modifier, Composer composer, int i) {
        composer.startRestartGroup(-851542876);
        // Here j uses mask 14 and the modifier uses mask 112, and no slot is forced static. The
        // body is skipped only when the masked value is 18 (both unchanged) and the force bit is
        // clear.
        int i3 = (composer.changed(j) ? 4 : 2) | i | (composer.changed(modifier) ? 32 : 16);
        if (composer.shouldExecute(i3 & 1, (i3 & 19) != 18)) {
            boolean z = (i3 & 14) == 4;
            Object rememberedValue = composer.rememberedValue();
            ComposeDefaults companion = Composer2.Empty;
            if (z || rememberedValue == companion) {
                rememberedValue = new IdQuery(j, (byte) 18);
                composer.updateRememberedValue(rememberedValue);
            }
            // (i3 >> 3) & 14 shifts the modifier's change bits down into the lowest slot, so a
            // changed modifier (32) is passed on as 4.
            ActionDispatcher.apply((i3 >> 3) & 14, composer, modifier, (Function1) rememberedValue);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdate endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updater = new ColoredBoxAction(j, modifier, i, (byte) 3);
        }
    }

    /**
     * requireValid runs on each dimension before it is wrapped, and the width is checked before
     * the height.
     */
    public static final DimensionPair createPair(int i, int i2) {
        PixelSize.requireValid(i);
        PixelSize width = new PixelSize(i);
        PixelSize.requireValid(i2);
        PixelSize height = new PixelSize(i2);
        return new DimensionPair(width, height);
    }

    /**
     * getClass() on each argument is a null check, so a null codec or name throws
     * NullPointerException before anything is built. Only the name is stored.
     */
    public static final NamedValue createFromName(JsonCodec jsonCodec, String str) {
        jsonCodec.getClass();
        str.getClass();
        return new NamedValue(str);
    }

    public static final void TalkSurface(TalkState showcaseState, String str, TalkLevels levels, Modifier3 modifier, Composer composer, int i, int i2) {
        str.getClass();
        levels.getClass();
        composer.startRestartGroup(-1239196913);
        int i3 = i | (composer.changedInstance(showcaseState) ? 4 : 2) | (composer.changed(str) ? 32 : 16)
                | (composer.changed(levels) ? 256 : 128);
        // Bit 8 of i2 means the modifier was not supplied. Its slot is then marked static (3072),
        // and the default modifier is substituted inside the body.
        int i4 = i2 & 8;
        if (i4 != 0) {
            i3 |= 3072;
        } else {
            i3 |= composer.changed(modifier) ? 2048 : 1024;
        }
        // 1170 is the all-unchanged pattern for the four slots; any changed slot or the force bit
        // runs the body.
        if (composer.shouldExecute(i3 & 1, (i3 & 1171) != 1170)) {
            if (i4 != 0) {
                modifier = ModifierCompanion.Default;
            }
            PlaybackInfo info = showcaseState.info;
            float[] rememberLevels = rememberLevels(showcaseState, composer);
            // The surface stays visible while playback is not Off, while busy, or while a detail
            // is present, so an Off but busy state still shows it.
            boolean z = info.state != PlaybackState.Off;
            // Entry scales in with a spring (0.85, 520) plus a fade-in, and exit scales out plus a
            // fade-out. (i3 >> 6) & 112 moves the modifier's change bits into the callee's second
            // slot, so 2048 becomes 32; 200064 supplies the remaining fixed flags.
            ChipContentBuilder.animatedVisibility(z || info.busy || info.detail != null, modifier, AnimationSpecs.scaleIn(ActionDispatcher.spring(0.85f, 520.0f, null, 4)).plus(AnimationSpecs.fadeIn(null, 3)), AnimationSpecs.scaleOut().plus(AnimationSpecs.fadeOut(null, 3)), null, ComposeModifiers.composableLambda(-861162521, new PlaybackComposables(info, levels, str, rememberLevels, z), composer), composer, ((i3 >> 6) & 112) | 200064, 16);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdate endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updater = new TalkSurfaceUpdate(showcaseState, str, levels, modifier, i, i2);
        }
    }

    public static final void TalkIndicator(TalkState talkState, String str, TalkLevels talkLevels, Modifier3 modifier, float f, Composer composer, int i, int i2) {
        str.getClass();
        talkLevels.getClass();
        long j = talkLevels.activeColor;
        composer.startRestartGroup(-895595567);
        // Each slot is computed only when the caller left it zero, as (i & 6) == 0 tests for the
        // first; a slot the caller already filled passes through unchanged.
        int i4 = (i & 6) == 0 ? (composer.changedInstance(talkState) ? 4 : 2) | i : i;
        if ((i & 48) == 0) {
            i4 |= composer.changed(str) ? 32 : 16;
        }
        if ((i & 384) == 0) {
            i4 |= composer.changed(talkLevels) ? 256 : 128;
        }
        // 3072 marks the modifier slot static. When bit 16 of i2 says f was omitted, 27648 also
        // marks the f slot static, and f later defaults to 40.
        int i6 = i4 | 3072;
        int i7 = i2 & 16;
        if (i7 != 0) {
            i6 = i4 | 27648;
        } else if ((i & 24576) == 0) {
            i6 |= composer.changed(f) ? 16384 : 8192;
        }
        // 9362 is the all-unchanged pattern across the five slots.
        if (composer.shouldExecute(i6 & 1, (i6 & 9363) != 9362)) {
            if (i7 != 0) {
                f = 40.0f;
            }
            Context context = (Context) composer.consume(CompositionLocals.localContext);
            SettingsHolder settingsHolder = (SettingsHolder) composer.consume(SettingsKeys.localSettings);
            // The talkState is wrapped in a remembered state object, and the callbacks built below
            // are keyed on that object.
            MutableState rememberState = StateFactory.rememberState(talkState, composer);
            Object rememberedValue = composer.rememberedValue();
            ComposeDefaults companion = Composer2.Empty;
            Object obj = rememberedValue;
            // A boolean state starting false is created once and handed to the pointer handler;
            // its value picks the grow target, 1.14 or 1.0.
            if (rememberedValue == companion) {
                Object mutableStateOf = StateFactory.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(mutableStateOf);
                obj = mutableStateOf;
            }
            MutableState mutableState = (MutableState) obj;
            ButtonStateHolder buttonStateHolder = new ButtonStateHolder();
            boolean changed = composer.changed(rememberState);
            Object rememberedValue2 = composer.rememberedValue();
            Object obj2 = rememberedValue2;
            // The callback handed to rememberLauncher is re-created only when the wrapped state
            // object changes.
            if (changed || rememberedValue2 == companion) {
                Object stateUpdater = new StateUpdater(rememberState, (byte) 12);
                composer.updateRememberedValue(stateUpdater);
                obj2 = stateUpdater;
            }
            CallbackChannel launcher = PaddingModifiers.rememberLauncher(buttonStateHolder, (Function1) obj2, composer, 0);
            Unit unit = Unit.INSTANCE;
            boolean changed2 = composer.changed(rememberState);
            Object rememberedValue3 = composer.rememberedValue();
            Object obj3 = rememberedValue3;
            if (changed2 || rememberedValue3 == companion) {
                Object stateUpdater2 = new StateUpdater(rememberState, (byte) 13);
                composer.updateRememberedValue(stateUpdater2);
                obj3 = stateUpdater2;
            }
            // Keyed on Unit, this effect starts once when the indicator enters composition and is
            // disposed when it leaves; recompositions do not restart it.
            EffectRunner.disposableEffect(unit, (Function1) obj3, composer);
            // z means On and z2 means Opening; the two cannot both be true, and both false covers
            // every other state.
            boolean z = talkState.info.state == PlaybackState.On;
            boolean z2 = talkState.info.state == PlaybackState.Opening;
            Boolean valueOf = Boolean.valueOf(z);
            boolean changed3 = composer.changed(z) | composer.changedInstance(settingsHolder);
            Object rememberedValue4 = composer.rememberedValue();
            Object obj4 = rememberedValue4;
            if (changed3 || rememberedValue4 == companion) {
                Object suspendTask = new SuspendTask(z, settingsHolder, null);
                composer.updateRememberedValue(suspendTask);
                obj4 = suspendTask;
            }
            // Keyed on z, the SuspendTask coroutine is cancelled and relaunched each time the On
            // flag flips. A new task instance is remembered when z or the settings holder changes.
            EffectRunner.launchedEffect(composer, valueOf, (Function2) obj4);
            // Only the first of the two level values drives the ring.
            float level = rememberLevels(talkState, composer)[0];
            MutableSnapshotState grow = Animate.animateFloat(((Boolean) mutableState.getValue()).booleanValue() ? 1.14f : 1.0f, ActionDispatcher.spring(0.55f, 700.0f, null, 4), "talkGrow", composer, 3120, 20);
            // The ring animates toward the current level while On and back to 0 otherwise.
            MutableSnapshotState ring = Animate.animateFloat(z ? level : 0.0f, ActionDispatcher.tween(60, 6, null), "talkRing", composer, 3120, 20);
            // On uses activeColor, Opening uses activeColor at 55% alpha, and any other state uses
            // idleColor.
            long c2 = z ? j : z2 ? ColorUtil.withAlpha(j, 0.55f) : talkLevels.idleColor;
            Modifier3 sizeModifier = SizeModifiers.size(ModifierCompanion.Default, f);
            boolean changed4 = composer.changed(grow);
            Object rememberedValue5 = composer.rememberedValue();
            Object obj5 = rememberedValue5;
            if (changed4 || rememberedValue5 == companion) {
                obj5 = new AnimationStep(grow, (byte) 8);
                composer.updateRememberedValue(obj5);
            }
            // The modifier chain runs in this order: fixed size f, a scale layer driven by grow,
            // ring drawing from ring and talkLevels, a circle clip, then the background color c2.
            Modifier3 scaled = ClickableModifiers.graphicsLayer(sizeModifier, (Function1) obj5);
            // (i6 & 896) == 256 means talkLevels changed, which matters because the ring callback
            // captures it.
            boolean z3 = composer.changed(ring) | ((i6 & 896) == 256);
            Object rememberedValue6 = composer.rememberedValue();
            Object obj6 = rememberedValue6;
            if (z3 || rememberedValue6 == companion) {
                obj6 = new ProgressCallback(talkLevels, ring, (byte) 1);
                composer.updateRememberedValue(obj6);
            }
            Modifier3 background = ButtonComposable.background(ComposeModifiers.clip(ButtonComposable.drawBehind(scaled, (Function1) obj6), PaddingValuesFactory.circle), c2, PaddingModifiers.rectangle);
            boolean changed5 = composer.changedInstance(context) | composer.changedInstance(launcher) | composer.changed(rememberState) | composer.changedInstance(settingsHolder);
            Object rememberedValue7 = composer.rememberedValue();
            Object obj7 = rememberedValue7;
            if (changed5 || rememberedValue7 == companion) {
                // The handler captures the context, launcher, settings holder and both states. It
                // is rebuilt when any of the first four change; the flag state is remembered once
                // and needs no key.
                obj7 = new TalkPointerHandler(context, launcher, settingsHolder, mutableState, rememberState);
                composer.updateRememberedValue(obj7);
            }
            Modifier3 withPointer = PointerModifiers.pointerInput(background, unit, (PointerInputEventHandler) obj7);
            // (i6 & 112) == 32 means the label str changed, so the semantics callback is rebuilt
            // for a new label or a flipped On flag.
            boolean changed6 = composer.changed(z) | ((i6 & 112) == 32);
            Object rememberedValue8 = composer.rememberedValue();
            Object obj8 = rememberedValue8;
            if (changed6 || rememberedValue8 == companion) {
                obj8 = new TalkSemantics((byte) 3, str, z);
                composer.updateRememberedValue(obj8);
            }
            Modifier3 withSemantics = SemanticsModifiers.semantics(withPointer, false, (Function1) obj8);
            // The box is laid out inline with a centered measure policy and a reusable layout node
            // that is created on first insertion and reused afterwards.
            MeasurePolicy measurePolicy = LayoutFactory.boxMeasurePolicy(ComposeDefaults.center, false);
            int hashCode = Long.hashCode(composer.compoundKeyHash);
            CompositionLocalValues localMap = composer.currentCompositionLocalMap();
            Modifier3 materialized = ComposeModifiers.materialize(composer, withSemantics);
            UiNodeFactory.Companion.getClass();
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(ComposeNodeFactory.nodeConstructor);
            } else {
                composer.useNode();
            }
            // The measure policy, locals, key hash and materialized modifier are written into the
            // node before its child is emitted.
            ComposeNodeSetter.set(composer, measurePolicy, ComposeDefaults.setMeasurePolicy);
            ComposeNodeSetter.set(composer, localMap, ComposeDefaults.setLocalMap);
            ComposeNodeSetter.set(composer, hashCode, ComposeDefaults.setKeyHash);
            ComposeNodeSetter.updateKeyHash(composer);
            ComposeNodeSetter.set(composer, materialized, ComposeDefaults.setModifier);
            // The child box is half the indicator size, for example 20 for the default 40. It uses
            // the active content color while On or Opening and the idle content color otherwise.
            ColoredBox((!z && !z2) ? talkLevels.idleContentColor : talkLevels.activeContentColor, SizeModifiers.size(ModifierCompanion.Default, 0.5f * f), composer, 0);
            // endNode closes the node opened by startReusableNode, so the two calls must stay
            // paired.
            composer.endNode(true);
            modifier = ModifierCompanion.Default;
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdate endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updater = new ParamsInvoker(talkState, str, talkLevels, modifier, f, i, i2);
        }
    }

    public static void stopServiceForeground(Service service, boolean z) {
        // true maps to 1 and false to 2, the platform's remove and detach flags: the notification
        // is either removed or left detached from the service.
        service.stopForeground(z ? 1 : 2);
    }

    /**
     * Yields UTF-16 code units, so a surrogate pair counts as two values.
     */
    public static IntStream charsOf(CharSequence sequence) {
        return sequence.chars();
    }

    /**
     * Combines surrogate pairs, so a character outside the Basic Multilingual Plane yields one
     * value where charsOf yields two.
     */
    public static IntStream codePointsOf(CharSequence sequence) {
        return sequence.codePoints();
    }

    public static final FilterResult buildFilteredList(NodeHandle nodeHandle) {
        Scope3 scope3 = new Scope3();
        // Items and filter predicates are collected from the node traversal into scope3 before the
        // list is built.
        StateFactory.collect(nodeHandle, TraverseKeys.key, new DispatchFunction(new DispatchFunction((byte) 24, scope3), new FunctionRefAdapter(1, scope3, Scope3.class, "addFilter", "addFilter$foundation(Lkotlin/jvm/functions/Function1;)V", 0, (byte) 14)));
        EntryMap mutableScatterSet = new EntryMap();
        ObjectRing objectRing = scope3.items;
        Object[] objArr = objectRing.content;
        int i2 = objectRing.size;
        // z stays true until the first non-divider item is seen, even if a filter rejects that
        // item; expandableImpl2 is the last item added.
        boolean z = true;
        ExpandableImpl expandableImpl2 = null;
        int i = 0;
        // Skips leading and repeated dividers and items rejected by any filter.
        while (true) {
            if (i >= i2) {
                break;
            }
            ExpandableImpl expandableImpl3 = (ExpandableImpl) objArr[i];
            if (!z || expandableImpl3 != ResultItem.divider) {
                // A divider directly after an added divider is dropped. For example, divider,
                // divider, A, divider, divider, B gives A, divider, B.
                if (expandableImpl3 == ResultItem.divider && expandableImpl2 == ResultItem.divider) {
                    z = false;
                } else {
                    boolean accepted = true;
                    // Dividers bypass the filters. Any other item must pass every filter, and the
                    // first filter that rejects it ends the check.
                    if (expandableImpl3 != ResultItem.divider) {
                        ObjectRing objectRing2 = scope3.filters;
                        Object[] objArr2 = objectRing2.content;
                        int i3 = objectRing2.size;
                        for (int i4 = 0; i4 < i3; i4++) {
                            if (!((Boolean) ((Function1) objArr2[i4]).invoke(expandableImpl3)).booleanValue()) {
                                accepted = false;
                                break;
                            }
                        }
                    }
                    if (accepted) {
                        mutableScatterSet.add(expandableImpl3);
                        expandableImpl2 = expandableImpl3;
                    }
                    z = false;
                }
            }
            i++;
        }
        // Repeats were already collapsed, so at most one trailing divider can remain and a single
        // removal suffices.
        ExpandableImpl expandableImpl = (ExpandableImpl) (!mutableScatterSet.isEmpty() ? mutableScatterSet.content[mutableScatterSet.size - 1] : null);
        // A trailing divider is dropped.
        if (expandableImpl == ResultItem.divider) {
            mutableScatterSet.removeAt(mutableScatterSet.size - 1);
        }
        Object filterResult = FilterResult.Companion;
        // The list view is created once and cached on the set, so later calls reuse it.
        ResultCache resultCache = mutableScatterSet.listView;
        if (resultCache == null) {
            resultCache = new ResultCache(mutableScatterSet);
            mutableScatterSet.listView = resultCache;
        }
        return new FilterResult(resultCache);
    }

    /**
     * Names and values are stored interleaved, name first. The value is trimmed of surrounding
     * whitespace, but the name is stored as given.
     */
    public static final void addHeader(ResourceHelper resourceHelper, String str, String str2) {
        str.getClass();
        str2.getClass();
        ArrayList arrayList = (ArrayList) resourceHelper.namesAndValues;
        arrayList.add(str);
        arrayList.add(StringsKt.trim(str2).toString());
    }

    public static final HeaderList buildHeaders(ResourceHelper resourceHelper) {
        resourceHelper.getClass();
        // The pairs are copied into a new array, so later additions to the builder do not reach
        // the returned list.
        return new HeaderList((String[]) ((ArrayList) resourceHelper.namesAndValues).toArray(new String[0]));
    }

    public static final String nameAt(HeaderList headerList, int i) {
        headerList.getClass();
        // Pair i's name is at slot 2i, so pair 1 reads slot 2. A negative or too-large index gets
        // null from getOrNull, which is passed to Logger3.error before null is returned.
        String str = ArraysKt.getOrNull(headerList.namesAndValues, i * 2);
        if (str != null) {
            return str;
        }
        Logger3.error(HashUtils.indexed("name[", ']', i));
        return null;
    }

    public static final ResourceHelper toBuilder(HeaderList headerList) {
        headerList.getClass();
        ResourceHelper resourceHelper = new ResourceHelper((byte) 7);
        // All interleaved entries are copied into a fresh builder, so edits to it do not touch
        // this list.
        CollectionsKt.addAll((ArrayList) resourceHelper.namesAndValues, headerList.namesAndValues);
        return resourceHelper;
    }

    public static final String valueAt(HeaderList headerList, int i) {
        headerList.getClass();
        // Pair i's value is at slot 2i+1, so pair 1 reads slot 3. An out-of-range index is handled
        // as in nameAt.
        String str = ArraysKt.getOrNull(headerList.namesAndValues, (i * 2) + 1);
        if (str != null) {
            return str;
        }
        Logger3.error(HashUtils.indexed("value[", ']', i));
        return null;
    }

    public static ParcelHolder getParcelableFromIntent(Intent intent, String str, Parcelable.Creator creator) {
        byte[] byteArrayExtra = intent.getByteArrayExtra(str);
        // An absent extra yields null.
        if (byteArrayExtra == null) {
            return null;
        }
        ComposeUtils.checkNotNull(creator);
        Parcel obtain = Parcel.obtain();
        obtain.unmarshall(byteArrayExtra, 0, byteArrayExtra.length);
        // The parcel is rewound to position 0 after unmarshalling so the creator reads from the
        // start; it is recycled once the object is created.
        obtain.setDataPosition(0);
        ParcelHolder parcelHolder = (ParcelHolder) creator.createFromParcel(obtain);
        obtain.recycle();
        return parcelHolder;
    }

    public static final void checkHeaderName(String str) {
        str.getClass();
        // An empty name goes to Checks.illegalArgument before the character scan.
        if (str.length() <= 0) {
            Checks.illegalArgument("name is empty");
        }
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            // Only characters from '!' (0x21) to '~' (0x7E) pass, so spaces, control characters,
            // DEL and non-ASCII are rejected.
            if (!('!' <= charAt && charAt < 127)) {
                StringBuilder sb = new StringBuilder("Unexpected char 0x");
                String num = Integer.toString(charAt, CharsKt.checkRadix(16));
                num.getClass();
                // The code is printed with at least two hex digits, so a tab becomes 09; the index
                // and full name follow.
                if (num.length() < 2) {
                    num = "0".concat(num);
                }
                sb.append(num);
                sb.append(" at ");
                sb.append(i);
                sb.append(" in header name: ");
                sb.append(str);
                throw new IllegalArgumentException(sb.toString().toString());
            }
        }
    }

    public static final void checkHeaderValue(String str, String str2) {
        str.getClass();
        str2.getClass();
        // str is the value and str2 the header name.
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            // Tab and characters 0x20 through 0x7E pass. For a value a\nb under a name n, the
            // message reads Unexpected char 0x0a at 1 in n value: a\nb.
            if (charAt != '\t' && (' ' > charAt || charAt >= 127)) {
                StringBuilder sb = new StringBuilder("Unexpected char 0x");
                String num = Integer.toString(charAt, CharsKt.checkRadix(16));
                num.getClass();
                if (num.length() < 2) {
                    num = "0".concat(num);
                }
                sb.append(num);
                sb.append(" at ");
                sb.append(i);
                sb.append(" in ");
                sb.append(str2);
                sb.append(" value");
                // The value is left out of the message when isSensitive reports the header name.
                sb.append(ByteRangeChecks.isSensitive(str2) ? "" : ": ".concat(str));
                throw new IllegalArgumentException(sb.toString().toString());
            }
        }
    }

    public static final TransformedBounds transformBounds(long j, long j2, long j3, long j4, long j5, NodeImpl nodeImpl, float[] fArr) {
        // The method returns null when the layout node is not attached. When this node's
        // coordinator is the outer one, every input passes through unchanged.
        CacheRequest e2 = NodeContext.requireCoordinator(nodeImpl, 2);
        ComposeNodeFactory g2 = NodeContext.requireLayoutNode(nodeImpl);
        boolean attached = g2.isAttached();
        LayoutState layoutState = g2.nodes;
        if (!attached) {
            return null;
        }
        if (layoutState.outerCoordinator != e2) {
            // Maps the position into the outer coordinator and rebuilds the end point from the measured size.
            long packedPosition = (long) Float.floatToRawIntBits((int) (j >> 32)) << 32
                    | Float.floatToRawIntBits((int) (j & 0xffffffffL)) & 0xffffffffL;
            long n = e2.measuredSize;
            CacheRequest outer = layoutState.outerCoordinator;
            outer.getClass();
            // j holds two ints, in its high and low halves. Each is widened to float and repacked
            // as float bits for localPositionOf, and the mapped result is rounded back to ints.
            long mappedPosition = DatabaseUtil.round(outer.localPositionOf(e2, packedPosition));
            // The end point adds the measured size to the mapped position one half at a time:
            // mapped (10, 20) plus size (30, 40) gives (40, 60).
            return new TransformedBounds(mappedPosition,
                    0xffffffffL & (int) (mappedPosition & 0xffffffffL) + (int) (n & 0xffffffffL)
                    | (long) ((int) (mappedPosition >> 32) + (int) (n >> 32)) << 32, j3, j4, j5, nodeImpl, fArr);
        }
        return new TransformedBounds(j, j2, j3, j4, j5, nodeImpl, fArr);
    }

    public static final float[] rememberLevels(TalkState talkState, Composer composer) {
        // Remembered values are matched by call position, so these remember and effect calls must
        // run in the same order on every composition.
        Object obj = composer.rememberedValue();
        ComposeDefaults companion = Composer2.Empty;
        if (obj == companion) {
            // The two-element array starts at zeros and is handed to the AudioLevelMeter task,
            // whose writes are returned from the state below.
            Object mutableStateOf = StateFactory.mutableStateOf(new float[2]);
            composer.updateRememberedValue(mutableStateOf);
            obj = mutableStateOf;
        }
        MutableState mutableState = (MutableState) obj;
        MutableState rememberState = StateFactory.rememberState(talkState.levelSource, composer);
        // Levels are tracked whenever playback is not Off or is busy. The effect is keyed on this
        // flag, so the task restarts when it flips.
        boolean z = (talkState.info.state == PlaybackState.Off && !talkState.info.busy) ? false : true;
        Boolean valueOf = Boolean.valueOf(z);
        boolean changed = composer.changed(z) | composer.changed(rememberState);
        Object rememberedValue = composer.rememberedValue();
        if (changed || rememberedValue == companion) {
            rememberedValue = new AudioLevelMeter(z, mutableState, rememberState, null);
            composer.updateRememberedValue(rememberedValue);
        }
        EffectRunner.launchedEffect(composer, valueOf, (Function2) rememberedValue);
        return (float[]) mutableState.getValue();
    }
}
