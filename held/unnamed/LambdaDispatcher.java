/*
 * Runs one of many unrelated single-argument actions, picked by a selector byte fixed at
 * construction. invoke casts its argument to the type the chosen branch expects, so a wrong
 * argument type fails with ClassCastException. Selectors outside 0 to 28 all take the last branch.
 * Any exception thrown inside, checked ones included, is rethrown unchanged through sneakyThrow.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import computer.iroh.Accepting;
import computer.iroh.AddrChangeCallbackImpl;
import computer.iroh.RustBuffer;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public final class LambdaDispatcher implements Function1 {
    public final byte selector;

    public LambdaDispatcher(byte selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object p0) {
        try {
            switch (selector) {
                case 0:
                    return Accepting.w((Long) p0);
                case 1:
                    return Accepting.H((RustBuffer.ByValue) p0);
                case 2:
                    return Accepting.F((Long) p0);
                case 3:
                    return Accepting.K((Long) p0);
                case 4:
                    return AddrChangeCallbackImpl.F((Long) p0);
                case 5:
                    return AddrChangeCallbackImpl.w((Unit) p0);
                case 6: {
                    DelegateEvent db = (DelegateEvent) p0;
                    db.getClass();
                    // Reads one row per track of kind 0 joined with its analysis by content hash,
                    // keeping only analyses whose schema version is at least the value bound
                    // below.
                    SqlStatement statement = db.prepare(
                        "\n        SELECT t.id, t.title, t.artist, t.file_path, t.duration_ms, t.sample_rate_hz,\n               a.source_sample_rate_hz,\n               a.bpm, a.beat_confidence, a.downbeat_confidence, a.downbeats_blob,\n               a.key_tonic, a.key_mode, a.key_confidence,\n               a.integrated_lufs, a.true_peak_dbtp, a.mix_in_frames, a.mix_out_frames,\n               a.first_audible_frames, a.last_audible_frames\n        FROM tracks t\n        JOIN analysis a ON a.content_hash = t.content_hash\n        WHERE a.schema_version >= ? AND t.kind = 0\n        "
                    );
                    ArrayList items;
                    try {
                        // Binds 6 to the single placeholder, so rows analysed under schema
                        // versions below 6 are left out.
                        statement.bindLong(1, 6L);
                        items = new ArrayList();
                        // Column indexes follow the order of the SELECT list. Nullable analysis
                        // columns are checked with isNull first and become null boxed values
                        // instead of zero.
                        while (statement.step()) {
                            long trackRowId = statement.getLong(0);
                            String title = statement.getText(1);
                            String artist = statement.getText(2);
                            String filePath = statement.getText(3);
                            long durationMs = statement.getLong(4);
                            // Sample rates and key values are narrowed to int, and confidence and
                            // loudness values to float; the duration and frame counts stay long.
                            int sampleRateHz = (int) statement.getLong(5);
                            Integer sourceSampleRateHz = statement.isNull(6) ? null : Integer.valueOf((int) statement.getLong(6));
                            Float bpm = statement.isNull(7) ? null : Float.valueOf((float) statement.getDouble(7));
                            Float beatConfidence = statement.isNull(8) ? null : Float.valueOf((float) statement.getDouble(8));
                            Float downbeatConfidence = statement.isNull(9) ? null : Float.valueOf((float) statement.getDouble(9));
                            byte[] downbeatsBlob = statement.isNull(10) ? null : statement.getBlob(10);
                            Integer keyTonic = statement.isNull(11) ? null : Integer.valueOf((int) statement.getLong(11));
                            Integer keyMode = statement.isNull(12) ? null : Integer.valueOf((int) statement.getLong(12));
                            Float keyConfidence = statement.isNull(13) ? null : Float.valueOf((float) statement.getDouble(13));
                            Float integratedLufs = statement.isNull(14) ? null : Float.valueOf((float) statement.getDouble(14));
                            Float truePeakDbtp = statement.isNull(15) ? null : Float.valueOf((float) statement.getDouble(15));
                            Long mixInFrames = statement.isNull(16) ? null : Long.valueOf(statement.getLong(16));
                            Long mixOutFrames = statement.isNull(17) ? null : Long.valueOf(statement.getLong(17));
                            Long firstAudibleFrames = statement.isNull(18) ? null : Long.valueOf(statement.getLong(18));
                            Long lastAudibleFrames = statement.isNull(19) ? null : Long.valueOf(statement.getLong(19));
                            // The constructor takes truePeakDbtp last, after the four frame
                            // values, rather than in column order, so the argument order here must
                            // follow TrackRow and not the query.
                            TrackRow row = new TrackRow(
                                trackRowId, title, artist, filePath, durationMs, sampleRateHz,
                                sourceSampleRateHz, bpm, beatConfidence, downbeatConfidence,
                                downbeatsBlob, keyTonic, keyMode, keyConfidence, integratedLufs,
                                mixInFrames, mixOutFrames, firstAudibleFrames, lastAudibleFrames,
                                truePeakDbtp
                            );
                            items.add(row);
                        }
                    } finally {
                        statement.close();
                    }
                    return items;
                }
                case 7:
                    return InterpolationKt.compute((InterpolationInput) p0);
                case 8: {
                    MessageBuilder builder = (MessageBuilder) p0;
                    KProperty[] templates = MessageTemplates.templates;
                    NodeKey key = MessageKeys.first;
                    builder.put(key, (Object) Unit.INSTANCE);
                    return Unit.INSTANCE;
                }
                case 9:
                    ((Long) p0).longValue();
                    return Unit.INSTANCE;
                case 10: {
                    MessageBuilder builder = (MessageBuilder) p0;
                    KProperty[] templates = MessageTemplates.templates;
                    NodeKey key = MessageKeys.second;
                    builder.put(key, (Object) Unit.INSTANCE);
                    return Unit.INSTANCE;
                }
                case 11:
                    ((Long) p0).longValue();
                    return Unit.INSTANCE;
                case 12: {
                    TimelineRenderer renderer = (TimelineRenderer) p0;
                    return Unit.INSTANCE;
                }
                case 13: {
                    HandlerHolder holder = (HandlerHolder) p0;
                    Handler handler = holder.getHandler();
                    TargetTask target = holder.target;
                    // The holder's target is posted to the holder's handler, wrapped in a
                    // TargetRunnable with byte 2, and invoke returns without waiting for it to
                    // run.
                    handler.post(new TargetRunnable(target, (byte) 2));
                    return Unit.INSTANCE;
                }
                case 14: {
                    MessageBuilder builder = (MessageBuilder) p0;
                    return Unit.INSTANCE;
                }
                case 15: {
                    TimelineRenderer renderer = (TimelineRenderer) p0;
                    return Unit.INSTANCE;
                }
                case 16: {
                    View view = (View) p0;
                    return Unit.INSTANCE;
                }
                case 17: {
                    MessageBuilder builder = (MessageBuilder) p0;
                    MessageTemplates.addTemplate(builder, "Reversi board");
                    return Unit.INSTANCE;
                }
                case 18: {
                    MessageBuilder builder = (MessageBuilder) p0;
                    MessageTemplates.addTemplate(builder, "Dots and boxes");
                    return Unit.INSTANCE;
                }
                case 19:
                    ((LayoutParamsSink) p0).setScale(-1.0f);
                    return Unit.INSTANCE;
                case 20: {
                    AnimationTarget actionContext = (AnimationTarget) p0;
                    // Pairs a size animation on a spring spec built from 0.5 and 300, with 0.4 as
                    // its second argument, combined with a fade on the default spec, plus a fade
                    // state on a tween of 90.
                    ContentColor left = AnimationSpecs.createSizeAnimation(ActionDispatcher.springSpec(0.5f, 300.0f, null, 4), 0.4f, 4)
                        .combine(AnimationSpecs.createFadeAnimation(null, 3));
                    ar1 stateSpec = AnimationSpecs.createFadeState(ActionDispatcher.tweenSpec(90, 6, null), 2);
                    return new AnimationPair(left, stateSpec);
                }
                case 21:
                    // Returns the argument itself after the cast checks that it is a PainterState.
                    return (PainterState) p0;
                case 22: {
                    StateFlags action = (StateFlags) p0;
                    action.getClass();
                    // Both flags are set to true whatever their prior values.
                    action.enabled = true;
                    action.visible = true;
                    return Unit.INSTANCE;
                }
                case 23: {
                    File file = (File) p0;
                    // getClass throws NullPointerException for a null file; otherwise the result
                    // is true only for an existing regular file, and false for directories or
                    // missing paths.
                    file.getClass();
                    return Boolean.valueOf(file.isFile());
                }
                case 24: {
                    AnimationTarget actionContext = (AnimationTarget) p0;
                    // Same shape as selector 20, but with tweens of 260 for both the size
                    // animation (argument 0.85) and the fade, and a tween of 140 for the fade
                    // state.
                    ContentColor left = AnimationSpecs.createSizeAnimation(
                        ActionDispatcher.tweenSpec(260, 6, null),
                        0.85f,
                        4
                    ).combine(AnimationSpecs.createFadeAnimation(
                        ActionDispatcher.tweenSpec(260, 6, null),
                        2
                    ));
                    ar1 stateSpec = AnimationSpecs.createFadeState(
                        ActionDispatcher.tweenSpec(140, 6, null),
                        2
                    );
                    return new AnimationPair(left, stateSpec);
                }
                case 25: {
                    MessageBuilder builder = (MessageBuilder) p0;
                    MessageTemplates.addTemplate(builder, "Connect Four board");
                    return Unit.INSTANCE;
                }
                case 26: {
                    MessageBuilder builder = (MessageBuilder) p0;
                    MessageTemplates.addTemplate(builder, "Draw a card");
                    return Unit.INSTANCE;
                }
                case 27: {
                    AnimationTarget actionContext = (AnimationTarget) p0;
                    // Uses null specs throughout, with 1.25 passed to the size animation.
                    ContentColor left = AnimationSpecs.createSizeAnimation(null, 1.25f, 5)
                        .combine(AnimationSpecs.createFadeAnimation(null, 3));
                    ar1 stateSpec = AnimationSpecs.createFadeState(null, 3);
                    return new AnimationPair(left, stateSpec);
                }
                case 28: {
                    MessageBuilder builder = (MessageBuilder) p0;
                    MessageTemplates.addTemplate(builder, "Chess board");
                    return Unit.INSTANCE;
                }
                // Reached for selector 29 and for any other value outside 0 to 28, including
                // negative bytes.
                default: {
                    MessageBuilder builder = (MessageBuilder) p0;
                    MessageTemplates.addTemplate(builder, "XO board");
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable e) {
            // Rethrows the original throwable without wrapping, so callers see the same exception
            // type even for checked exceptions.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("all")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
