/*
 * Static helpers of several kinds grouped under one abstract base, whose only abstract member
 * creates a task. The playlist helpers convert between a JSON array and playlist objects with
 * nested songs, and they skip malformed entries on read. The text helpers find the first and last
 * character offsets of laid-out text that fall inside a rectangle: findOffsetRange walks lines in
 * from the rectangle's top and bottom, while findHorizontalOffset searches each line's bidi runs
 * and tests candidate segments with a caller-supplied predicate. The other helpers cache a
 * per-view listener in a view tag, test a track for a span type, and run a fetch request.
 */
package unnamed;

import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;

import com.garmetix.app.R;

import java.text.Bidi;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlaylistTextUtils {
    public static final int DEFAULT_FLAGS = 0;

    public PlaylistTextUtils() {}

    /**
     * Subclasses supply the task for the given factory and type descriptor.
     */
    public abstract Task createTask(TaskFactory taskFactory, BaseTypeDescriptor baseTypeDescriptor);

    /**
     * Indexes run from 0 up to the array length. An entry that is not an object, or whose id is
     * blank, is skipped instead of failing the whole parse, so the result can be shorter than the
     * input.
     */
    public static ArrayList parsePlaylists(JSONArray jSONArray) {
        Iterable until = RangesKt.until(0, jSONArray.length());
        ArrayList arrayList = new ArrayList();
        Iterator it = until.iterator();
        while (it.hasNext()) {
            JSONObject optJSONObject = jSONArray.optJSONObject(((IntIterator) it).nextInt());
            Playlist2 playlist2 = null;
            if (optJSONObject != null) {
                JSONArray optJSONArray = optJSONObject.optJSONArray("songs");
                // A missing songs array becomes empty, so that playlist is kept with no songs.
                if (optJSONArray == null) {
                    optJSONArray = new JSONArray();
                }
                String optString = optJSONObject.optString("id");
                // An id that is missing, empty or only whitespace drops the whole playlist.
                if (!StringsKt.isBlank(optString)) {
                    optString.getClass();
                    String optString2 = optJSONObject.optString("name");
                    optString2.getClass();
                    // A missing createdAt or durationMs reads as 0 through optLong, and a missing
                    // name, title or channel reads as an empty string through optString.
                    long optLong = optJSONObject.optLong("createdAt");
                    Iterable until2 = RangesKt.until(0, optJSONArray.length());
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it2 = until2.iterator();
                    while (it2.hasNext()) {
                        JSONObject optJSONObject2 = optJSONArray.optJSONObject(((IntIterator) it2).nextInt());
                        Song2 song2 = null;
                        if (optJSONObject2 != null) {
                            String optString3 = optJSONObject2.optString("id");
                            // Songs follow the same blank-id rule: an invalid song is dropped
                            // while its playlist survives.
                            if (!StringsKt.isBlank(optString3)) {
                                optString3.getClass();
                                String optString4 = optJSONObject2.optString("title");
                                optString4.getClass();
                                String optString5 = optJSONObject2.optString("channel");
                                optString5.getClass();
                                song2 = new Song2(optJSONObject2.optLong("durationMs"), optString3, optString4, optString5);
                            }
                        }
                        if (song2 != null) {
                            arrayList2.add(song2);
                        }
                    }
                    playlist2 = new Playlist2(optString, optString2, arrayList2, optLong);
                }
            }
            if (playlist2 != null) {
                arrayList.add(playlist2);
            }
        }
        return arrayList;
    }

    public static final void configureBuilder(StaticLayout.Builder builder) {
        BuilderHelper.configure(builder);
    }

    /**
     * Writes the same keys that parsePlaylists reads, so the output parses back, apart from
     * entries with blank ids, which that read drops.
     */
    public static JSONArray toJson(List list) throws JSONException {
        list.getClass();
        JSONArray jSONArray = new JSONArray();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Playlist2 playlist2 = (Playlist2) it.next();
            JSONObject put = new JSONObject().put("id", playlist2.id).put("name", playlist2.name).put("createdAt", playlist2.createdAt);
            JSONArray jSONArray2 = new JSONArray();
            Iterator it2 = playlist2.songs.iterator();
            while (it2.hasNext()) {
                Song2 song2 = (Song2) it2.next();
                jSONArray2.put(new JSONObject().put("id", song2.id).put("title", song2.title).put("channel", song2.channel).put("durationMs", song2.durationMs));
            }
            Unit unit = Unit.INSTANCE;
            // The songs array is attached only after the song loop has filled it, so each playlist
            // object carries id, name, createdAt and songs.
            jSONArray.put(put.put("songs", jSONArray2));
        }
        return jSONArray;
    }

    /**
     * The edge array holds two floats per character, counted from the line start: the left edge at
     * the even index and the right edge at the odd one. For example, char 5 on a line starting at
     * 3 reads index (5-3)*2+1 = 5.
     */
    public static final float getRightEdge(float[] fArr, int i, int i2) {
        return fArr[((i - i2) * 2) + 1];
    }

    /**
     * Returns the start and end offsets of the text inside the rectangle, or null when nothing
     * matches. When i equals 1 it uses a CodecWrapper range finder over the text and its
     * direction; any other value uses a BufferChunk finder over the text and paint.
     */
    public static final int[] findOffsetRange(TextMeasureState textMeasureState, Layout layout, BidiLayout bidiLayout, RectF rectF, int i, DispatchLambda2 dispatchLambda2) {
        RangeFinder rangeFinder;
        int findHorizontalOffset;
        RectF rectF2 = rectF;
        if (i == 1) {
            rangeFinder = new CodecWrapper(textMeasureState.layout.getText(), textMeasureState.direction(), (byte) 24);
        } else {
            rangeFinder = new BufferChunk(textMeasureState.layout.getText(), textMeasureState.paint, (byte) 23);
        }
        int lineForVertical = layout.getLineForVertical((int) rectF2.top);
        // If the rectangle's top lies below the bottom of the line found for it, the search starts
        // on the next line. When no next line exists, the method returns null.
        if (rectF2.top <= textMeasureState.lineBottomOf(lineForVertical) || (lineForVertical = lineForVertical + 1) < textMeasureState.lineCount) {
            int lineForVertical2 = layout.getLineForVertical((int) rectF2.bottom);
            // A rectangle that ends above the first line's top covers no text.
            if (lineForVertical2 == 0 && rectF2.bottom < textMeasureState.lineTopOf(0)) {
                return null;
            }
            RectF rectF3 = rectF;
            int i3 = lineForVertical2;
            int i4 = lineForVertical;
            // Scans downward from the top line for the first line with a match from its start
            // side, never going past the bottom line.
            int findHorizontalOffset2 = findHorizontalOffset(textMeasureState, layout, bidiLayout, lineForVertical, rectF3, rangeFinder, dispatchLambda2, true);
            while (findHorizontalOffset2 == -1 && i4 < i3) {
                i4++;
                findHorizontalOffset2 = findHorizontalOffset(textMeasureState, layout, bidiLayout, i4, rectF3, rangeFinder, dispatchLambda2, true);
            }
            if (findHorizontalOffset2 == -1) {
                return null;
            }
            // Then scans upward from the bottom line for a match from its end side, trying the
            // line where the downward scan matched last of all.
            int findHorizontalOffset3 = findHorizontalOffset(textMeasureState, layout, bidiLayout, i3, rectF3, rangeFinder, dispatchLambda2, false);
            while (true) {
                if (findHorizontalOffset3 != -1) {
                    findHorizontalOffset = findHorizontalOffset3;
                    break;
                } else if (i4 >= i3) {
                    findHorizontalOffset = -1;
                    break;
                } else {
                    i3--;
                    findHorizontalOffset3 = findHorizontalOffset(textMeasureState, layout, bidiLayout, i3, rectF3, rangeFinder, dispatchLambda2, false);
                }
            }
            if (findHorizontalOffset == -1) {
                return null;
            }
            // The start comes from findNextNonWhitespace on the first match plus one, and the end
            // from findPrevNonWhitespace on the last match minus one.
            return new int[]{rangeFinder.findNextNonWhitespace(findHorizontalOffset2 + 1), rangeFinder.findPrevNonWhitespace(findHorizontalOffset - 1)};
        }
        return null;
    }

    /**
     * Returns the listener cached in the view's tag, and on first use creates one, registers it
     * and tags the view with it. The first read runs unsynchronized for the common case. The
     * second read inside synchronized(view) means two calls racing through this method do not both
     * create and register a listener.
     */
    public static final ViewAttachListener getRequestManager(View view) {
        ViewAttachListener viewAttachListener;
        Object tag = view.getTag(R.id.coil3_request_manager);
        ViewAttachListener viewAttachListener2 = null;
        if (tag instanceof ViewAttachListener) {
            viewAttachListener = (ViewAttachListener) tag;
        } else {
            viewAttachListener = null;
        }
        if (viewAttachListener != null) {
            return viewAttachListener;
        }
        synchronized (view) {
            Object tag2 = view.getTag(R.id.coil3_request_manager);
            if (tag2 instanceof ViewAttachListener) {
                viewAttachListener2 = (ViewAttachListener) tag2;
            }
            if (viewAttachListener2 == null) {
                viewAttachListener2 = new ViewAttachListener();
                view.addOnAttachStateChangeListener(viewAttachListener2);
                view.setTag(R.id.coil3_request_manager, viewAttachListener2);
            }
        }
        return viewAttachListener2;
    }

    /**
     * Searches line i for a text segment that the predicate accepts against the rectangle. With z
     * true it walks runs and characters from the start and returns the accepted segment's start
     * offset. With z false it walks from the end and returns the segment's end offset. A result of
     * -1 means no match.
     */
    public static final int findHorizontalOffset(TextMeasureState textMeasureState, Layout layout, BidiLayout bidiLayout, int i, RectF rectF, RangeFinder rangeFinder, DispatchLambda2 dispatchLambda2, boolean z) {
        IntProgression indices;
        RunSpan[] runSpanArr;
        TextMeasureState textMeasureState2 = textMeasureState;
        RectF rectF2 = rectF;
        int lineTop = layout.getLineTop(i);
        int lineBottom = layout.getLineBottom(i);
        int lineStart = layout.getLineStart(i);
        int lineEnd = layout.getLineEnd(i);
        // An empty line has no characters to test.
        if (lineStart == lineEnd) {
            return -1;
        }
        int i7 = (lineEnd - lineStart) * 2;
        float[] fArr = new float[i7];
        Layout layout2 = textMeasureState2.layout;
        int lineStart2 = layout2.getLineStart(i);
        int lineEndOf = textMeasureState2.lineEndOf(i);
        if (i7 < (lineEndOf - lineStart2) * 2) {
            PlaceholderLogger.log("array.size - arrayStart must be greater or equal than (endOffset - startOffset) * 2");
        }
        CharacterMeasurer measurer = new CharacterMeasurer(textMeasureState2);
        // Paragraph direction 1 is Layout.DIR_LEFT_TO_RIGHT. Together with each character's RTL
        // flag, it decides which measured offset is the left edge and which is the right.
        boolean z2 = layout2.getParagraphDirection(i) == 1;
        int i8 = 0;
        // Two floats per character: its left and its right edge on the line.
        for (int i9 = lineStart2; i9 < lineEndOf; i9++) {
            boolean isRtlCharAt = layout2.isRtlCharAt(i9);
            float leftEdge;
            float rightEdge;
            // For an LTR character, the edge at its own offset is the left one and the edge after
            // it is the right one; an RTL character swaps them. The last argument is true exactly
            // when the character's direction matches the paragraph's.
            if (z2 && !isRtlCharAt) {
                leftEdge = measurer.measure(i9, false, false, true);
                rightEdge = measurer.measure(i9 + 1, true, true, true);
            } else if (z2 && isRtlCharAt) {
                rightEdge = measurer.measure(i9, false, false, false);
                leftEdge = measurer.measure(i9 + 1, true, true, false);
            } else if (isRtlCharAt) {
                rightEdge = measurer.measure(i9, false, false, true);
                leftEdge = measurer.measure(i9 + 1, true, true, true);
            } else {
                leftEdge = measurer.measure(i9, false, false, false);
                rightEdge = measurer.measure(i9 + 1, true, true, false);
            }
            fArr[i8] = leftEdge;
            fArr[i8 + 1] = rightEdge;
            i8 += 2;
        }
        Layout layout3 = (Layout) bidiLayout.layout;
        int lineStart3 = layout3.getLineStart(i);
        int lineEnd2 = layout3.getLineEnd(i);
        // Bidi runs come from the bidi object that covers the line's start. createLineBidi clips
        // them to this line, their bounds are shifted back to text offsets, and odd embedding
        // levels mark right-to-left runs.
        int findRunIndex = bidiLayout.findRunIndex(lineStart3, false);
        int runStart = bidiLayout.runStart(findRunIndex);
        Bidi bidiOf = bidiLayout.bidiOf(findRunIndex);
        Bidi createLineBidi;
        if (bidiOf != null && (createLineBidi = bidiOf.createLineBidi(lineStart3 - runStart, lineEnd2 - runStart)) != null) {
            int runCount = createLineBidi.getRunCount();
            runSpanArr = new RunSpan[runCount];
            int i10 = 0;
            while (i10 < runCount) {
                runSpanArr[i10] = new RunSpan(createLineBidi.getRunStart(i10) + lineStart3, lineStart3 + createLineBidi.getRunLimit(i10), createLineBidi.getRunLevel(i10) % 2 == 1);
                i10++;
            }
        } else {
            // Without a bidi object the whole line is one run, whose direction comes from its
            // first character.
            runSpanArr = new RunSpan[]{new RunSpan(lineStart3, lineEnd2, layout3.isRtlCharAt(lineStart3))};
        }
        // A forward search visits runs first to last; a backward search visits them last to first.
        if (z) {
            indices = ArraysKt.getIndices(runSpanArr);
        } else {
            indices = RangesKt.downTo(ArraysKt.getLastIndex(runSpanArr), 0);
        }
        int first = indices.getFirst();
        int last = indices.getLast();
        int step = indices.getStep();
        // An empty progression means there are no runs, so there is no match.
        if ((step <= 0 || first > last) && (step >= 0 || last > first)) {
            return -1;
        }
        while (true) {
            RunSpan runSpan = runSpanArr[first];
            boolean rtl = runSpan.rtl;
            int start = runSpan.start;
            int end = runSpan.end;
            // f is the run's leftmost edge and rightEdge its rightmost. In an RTL run the leftmost
            // character is the last logical one, so for example a run 4..7 takes its left edge
            // from char 6 and its right edge from char 4.
            float f = rtl ? fArr[(end - 1 - lineStart) * 2] : fArr[(start - lineStart) * 2];
            float rightEdge = rtl ? getRightEdge(fArr, start, lineStart) : getRightEdge(fArr, end - 1, lineStart);
            float left = rectF2.left;
            int found;
            // Leaves with the matching offset, or falls through to -1.
            search: {
                if (z) {
                    // Skips the run unless it overlaps the rectangle horizontally.
                    if (rightEdge >= left) {
                        float right = rectF2.right;
                        if (f <= right) {
                            int i6;
                            // If the rectangle already begins at or before the run's leading edge,
                            // the run's first character is the candidate; otherwise a binary
                            // search finds the candidate.
                            if ((!rtl && left <= f) || (rtl && right >= rightEdge)) {
                                i6 = start;
                            } else {
                                int i13 = end;
                                int i12 = start;
                                // Narrows until i13 = i12 + 1, keeping i12 on a character whose
                                // left edge is not past rect.left for LTR. For example, start 0
                                // and end 8 probe 4, then 2 or 6. RTL takes i13 because its
                                // offsets grow leftward.
                                while (i13 - i12 > 1) {
                                    int i14 = (i13 + i12) / 2;
                                    float f2 = fArr[(i14 - lineStart) * 2];
                                    if ((!rtl && f2 > rectF2.left) || (rtl && f2 < rectF2.right)) {
                                        i13 = i14;
                                    } else {
                                        i12 = i14;
                                    }
                                }
                                i6 = rtl ? i13 : i12;
                            }
                            // A segment is usable only when the finder returns one (not -1) that
                            // begins before the run's end. Its bounds are then clamped into the
                            // run.
                            int findPrevNonWhitespace = rangeFinder.findPrevNonWhitespace(i6);
                            if (findPrevNonWhitespace != -1) {
                                int findNextNonWhitespace = rangeFinder.findNextNonWhitespace(findPrevNonWhitespace);
                                if (findNextNonWhitespace < end) {
                                    found = RangesKt.coerceAtLeast(findNextNonWhitespace, start);
                                    int coerceAtMost = RangesKt.coerceAtMost(findPrevNonWhitespace, end);
                                    RectF rectF3 = new RectF(0.0f, (float) lineTop, 0.0f, (float) lineBottom);
                                    // Tests full-line-height rectangles against the target with
                                    // the predicate, stepping forward with nextBoundary. It stops
                                    // with found set to the accepted segment's start, or gives up
                                    // at -1 or the run's end.
                                    while (true) {
                                        rectF3.left = rtl ? fArr[((coerceAtMost - 1) - lineStart) * 2] : fArr[(found - lineStart) * 2];
                                        if (rtl) {
                                            rectF3.right = getRightEdge(fArr, found, lineStart);
                                        } else {
                                            // The end offset is exclusive, so it is decremented to
                                            // reach the last character, whose right edge bounds
                                            // the segment.
                                            coerceAtMost--;
                                            rectF3.right = getRightEdge(fArr, coerceAtMost, lineStart);
                                        }
                                        if (((Boolean) dispatchLambda2.invoke(rectF3, rectF2)).booleanValue()) {
                                            break search;
                                        }
                                        found = rangeFinder.nextBoundary(found);
                                        if (found == -1 || found >= end) {
                                            break;
                                        }
                                        coerceAtMost = RangesKt.coerceAtMost(rangeFinder.findPrevNonWhitespace(found), end);
                                    }
                                }
                            }
                        }
                    }
                } else if (rightEdge >= left) {
                    float right = rectF2.right;
                    if (f <= right) {
                        int i6;
                        // Mirror of the forward case: if the rectangle reaches past the run's
                        // trailing edge, the run's last character is the candidate. Otherwise the
                        // binary search compares against the rectangle's opposite side.
                        if ((!rtl && right >= rightEdge) || (rtl && left <= f)) {
                            i6 = end - 1;
                        } else {
                            int i13 = end;
                            int i12 = start;
                            while (i13 - i12 > 1) {
                                int i14 = (i13 + i12) / 2;
                                float f2 = fArr[(i14 - lineStart) * 2];
                                if ((!rtl && f2 > rectF2.right) || (rtl && f2 < rectF2.left)) {
                                    i13 = i14;
                                } else {
                                    i12 = i14;
                                }
                            }
                            i6 = rtl ? i13 : i12;
                        }
                        int findNextNonWhitespace = rangeFinder.findNextNonWhitespace(i6 + 1);
                        if (findNextNonWhitespace != -1) {
                            int findPrevNonWhitespace = rangeFinder.findPrevNonWhitespace(findNextNonWhitespace);
                            // The segment must end after the run start. The loop then walks
                            // backward with previousBoundary and keeps found as the accepted
                            // segment's end.
                            if (findPrevNonWhitespace > start) {
                                int coerceAtLeast = RangesKt.coerceAtLeast(findNextNonWhitespace, start);
                                found = RangesKt.coerceAtMost(findPrevNonWhitespace, end);
                                RectF rectF3 = new RectF(0.0f, (float) lineTop, 0.0f, (float) lineBottom);
                                while (true) {
                                    rectF3.left = rtl ? fArr[((found - 1) - lineStart) * 2] : fArr[(coerceAtLeast - lineStart) * 2];
                                    rectF3.right = rtl ? getRightEdge(fArr, coerceAtLeast, lineStart) : getRightEdge(fArr, found - 1, lineStart);
                                    if (((Boolean) dispatchLambda2.invoke(rectF3, rectF2)).booleanValue()) {
                                        break search;
                                    }
                                    found = rangeFinder.previousBoundary(found);
                                    if (found == -1 || found <= start) {
                                        break;
                                    }
                                    coerceAtLeast = RangesKt.coerceAtLeast(rangeFinder.findNextNonWhitespace(found), start);
                                }
                            }
                        }
                    }
                }
                found = -1;
            }
            if (found >= 0) {
                return found;
            }
            // The last run was tried without a match.
            if (first == last) {
                return -1;
            }
            first += step;
        }
    }

    /**
     * True when any span item is a SpanType whose range overlaps the whole text 0..length; a null
     * span list gives false.
     */
    public static final boolean containsSpanType(Track track) {
        int length = track.text.length();
        List spans = track.spans;
        if (spans != null) {
            int size = spans.size();
            for (int i = 0; i < size; i++) {
                Combined combined = (Combined) spans.get(i);
                if (combined.item instanceof SpanType && SpanUtils.overlaps(0, length, combined.start, combined.end)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * format and str are null-checked first. It then builds a FetchRequest from the format,
     * fetcher, string and the deserializer's descriptor, and runs it with that same deserializer.
     */
    public static final Object runRequest(JsonFormat format, String str, Fetcher fetcher, Deserializer deserializer) {
        format.getClass();
        str.getClass();
        return new FetchRequest(format, fetcher, str, deserializer.descriptor()).run(deserializer);
    }

    public PlaylistTextUtils(int i) {}
}
