/*
 * Maps an argument to a result chosen by a byte kind. Kind 0 builds a gesture handler tied to the
 * shared FlagHolder. Any other kind measures a rectangle around the two selection handles and
 * passes it to ClipModifiers.rectOf. Along the way it reads the holder's stream, metrics, bounds
 * and handle positions, and packs and unpacks 64-bit coordinate pairs as float bits. Each read of
 * the holder's stream is null-checked separately: a missing or closed stream gives EMPTY bounds,
 * and a missing stream or source at the end gives a null result.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class BoundsMapper implements Function1 {
    /**
     * Selects the branch in invoke: 0 builds a handler, and every other value runs the bounds
     * computation.
     */
    public final byte kind;
    public final FlagHolder holder;

    public BoundsMapper(FlagHolder holder, byte b) {
        kind = b;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object p) {
        byte kind = this.kind;
        FlagHolder flagHolder = this.holder;
        switch (kind) {
            case 0: {
                Info p2 = (Info) p;
                // Each call returns a new handler bound to the same holder with a fixed kind of 3;
                // the argument does not affect the result.
                return new GestureHandler((byte) 3, flagHolder);
            }
            default: {
                ReadableSource it = (ReadableSource) p;
                Stream stream = flagHolder.stream;
                // EMPTY serves twice: as the bounds when no open stream exists, and as the result
                // when the exhausted checks at the end fail.
                CachedValue value = CachedValue.EMPTY;
                CachedValue bounds;
                if (stream != null) {
                    // A closed stream is handled exactly like a missing one, so the bounds stay
                    // EMPTY.
                    if (stream.closed) {
                        stream = null;
                    }
                    if (stream != null) {
                        Metrics metrics = flagHolder.metrics;
                        // bounds() packs two ints into one long, the start in the high 32 bits and
                        // the end in the low 32. For example, (3L << 32) | 5 gives toPx(3) for
                        // startLine and toPx(5) for endLine.
                        long selection = flagHolder.bounds().value;
                        int defaultRange = RangeSpan.DEFAULT;
                        int startLine = metrics.toPx((int) (selection >> 32));
                        int endLine = flagHolder.metrics.toPx((int) (flagHolder.bounds().value & 0xffffffffL));
                        Stream stream2 = flagHolder.stream;
                        long endOffset = 0L;
                        ReadableSource source;
                        long startOffset;
                        if (stream2 != null && (source = stream2.source()) != null) {
                            // Each handle position goes through the source's skipBytes, and the
                            // returned long is read as packed float bits for x and y. With no
                            // source the offset stays 0, which unpacks to 0.0F for both.
                            startOffset = source.skipBytes(flagHolder.handlePosition(true));
                        } else {
                            startOffset = 0L;
                        }
                        Stream stream3 = flagHolder.stream;
                        if (stream3 != null) {
                            ReadableSource source2 = stream3.source();
                            if (source2 != null) {
                                endOffset = source2.skipBytes(flagHolder.handlePosition(false));
                            }
                        }
                        Stream stream4 = flagHolder.stream;
                        float endTop = 0.0F;
                        ReadableSource source3;
                        float startTop;
                        if (stream4 != null && (source3 = stream4.source()) != null) {
                            // The line top comes from the layout of the stream captured earlier,
                            // not stream4; a missing layout gives a top of 0.
                            LayoutResult layoutResult = stream.layout();
                            float lineTop = layoutResult != null ? layoutResult.paragraphs.lineAt(startLine).top : 0.0F;
                            // The line top goes in as the y part with x set to zero, and only the
                            // low 32 bits of the mapped result, its y, are kept as startTop.
                            int zeroBits = Float.floatToRawIntBits(0.0F);
                            // x is packed into the high 32 bits, y into the low 32 bits
                            startTop = Float.intBitsToFloat((int) (source3.skipBytes(Float.floatToRawIntBits(lineTop)
                                    & 0xffffffffL | (long) zeroBits << 32) & 0xffffffffL));
                        } else {
                            startTop = 0.0F;
                        }
                        Stream stream5 = flagHolder.stream;
                        if (stream5 != null) {
                            ReadableSource source4 = stream5.source();
                            if (source4 != null) {
                                LayoutResult layoutResult2 = stream.layout();
                                float lineTop = layoutResult2 != null ? layoutResult2.paragraphs.lineAt(endLine).top : 0.0F;
                                // Same packing and unpacking as startTop, using the top of the end
                                // line.
                                endTop = Float.intBitsToFloat((int) (source4.skipBytes((long) Float.floatToRawIntBits(0.0F) << 32
                                        | Float.floatToRawIntBits(lineTop) & 0xffffffffL) & 0xffffffffL));
                            }
                        }
                        int startXBits = (int) (startOffset >> 32);
                        float startX = Float.intBitsToFloat(startXBits);
                        int endXBits = (int) (endOffset >> 32);
                        // Taking the min and max of the two x values gives the same box whichever
                        // handle comes first.
                        float left = Math.min(startX, Float.intBitsToFloat(endXBits));
                        float right = Math.max(Float.intBitsToFloat(startXBits), Float.intBitsToFloat(endXBits));
                        float top = Math.min(startTop, endTop);
                        float maxY = Math.max(Float.intBitsToFloat((int) (startOffset & 0xffffffffL)),
                                Float.intBitsToFloat((int) (endOffset & 0xffffffffL)));
                        // The bottom reaches 25 units times the context scale below the lower
                        // handle; with a scale of 2.0 and a maxY of 100, bottom is 150.
                        float bottom = stream.context.scale.value() * 25.0F + maxY;
                        bounds = new CachedValue(left, top, right, bottom);
                    } else {
                        bounds = value;
                    }
                } else {
                    bounds = value;
                }
                Stream opt = flagHolder.stream;
                if (opt != null) {
                    ReadableSource optSource = opt.source();
                    if (optSource != null) {
                        // The region is built from the bounds' size and extent only when both the
                        // stream's source and the argument report exhausted; otherwise EMPTY is
                        // returned.
                        if (optSource.isExhausted() && it.isExhausted()) {
                            long size = bounds.size();
                            value = ClipModifiers.rectOf(it.skip(CommonUtils.rootOf(optSource).peek(size)), bounds.extent());
                        }
                        return value;
                    }
                }
                return null;
            }
        }
    }
}
