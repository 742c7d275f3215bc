/*
 * Turns search-result JSON into video candidates. collectVideos walks the whole tree depth-first.
 * For each videoRenderer object it reads the id, the length text converted by parseDuration, the
 * title and channel read through extractText, and a view count. It keeps only entries whose id is
 * new to the shared set. resolutions maps six string keys to the integers 144 (0x90) through 1080.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class YoutubeParser {
    public static final Map resolutions = MapsKt.mapOf(new Pair[]{TuplesKt.to("160", 0x90), TuplesKt.to("133", 240), TuplesKt.to("134", 360), TuplesKt.to("135", 480), TuplesKt.to("136", 720), TuplesKt.to("137", 1080)});


    public static Long parseDuration(String text) {
        // Char 58 is ':'; the text is trimmed before it is split.
        Iterable parts = StringsKt.split(StringsKt.trim(text).toString(), new char[]{58}, false, 0);
        ArrayList arrayList = new ArrayList();
        for(Object obj: parts) {
            Long longOrNull = StringsKt.toLongOrNull(((String)obj));
            // Any part that is not a whole number, including the single empty part of blank text,
            // makes the whole result null.
            if(longOrNull == null) {
                return null;
            }

            arrayList.add(longOrNull);
        }

        // More than three parts, such as "1:2:3:4", gives null.
        if(arrayList.isEmpty() || arrayList.size() > 3) {
            return null;
        }

        // Each part counts in base 60, the last one being seconds
        long total = 0L;
        int size = arrayList.size();
        for(int i = 0; i < size; i++) {
            // Parts are not range-checked: "1:02:03" gives 3723 s, "1:75" gives 135 s, and "-1:30"
            // gives -30 s.
            total = total * 60L + ((Number)arrayList.get(i)).longValue();
        }

        return total * 1000L;
    }

    public static String extractText(JSONObject node) {
        String result = "";
        if(node == null) {
            return result;
        }

        String simple = node.optString("simpleText");
        // org.json's optString returns an empty string for a missing key, so a missing or
        // whitespace-only simpleText falls through to runs.
        if(StringsKt.isBlank(simple)) {
            simple = null;
        }

        if(simple != null) {
            return simple;
        }

        JSONArray runs = node.optJSONArray("runs");
        if(runs != null) {
            // Joins the text of every run, obtained through RunTextMapper, with no separator,
            // prefix or postfix; a limit of -1 never truncates.
            return CollectionsKt.joinToString(RangesKt.until(0, runs.length()), result, "", "", -1, "...", new RunTextMapper(runs, ((byte)0)));
        }

        return result;
    }

    public static final void collectVideos(HashSet owner, ArrayList arrayList, Object obj) throws IOException {
        if(obj instanceof JSONObject) {
            JSONObject object = (JSONObject)obj;
            JSONObject videoRenderer = object.optJSONObject("videoRenderer");
            if(videoRenderer != null) {
                String videoId = videoRenderer.optString("videoId");
                JSONObject lengthText = videoRenderer.optJSONObject("lengthText");
                CandidateInfo video = null;
                Long duration = null;
                if(lengthText != null) {
                    String lengthValue = lengthText.optString("simpleText");
                    if(lengthValue != null) {
                        duration = parseDuration(lengthValue);
                    }
                }
                if(duration != null) {
                    long durationMs = duration.longValue();
                    // A length text of "0:00" or a negative value gives durationMs <= 0, and the
                    // entry is dropped.
                    if(StreamFormatUtils.videoIdRegex.matches(videoId) && durationMs > 0L) {
                        String title = extractText(videoRenderer.optJSONObject("title"));
                        String text = "Untitled";
                        // A blank title becomes "Untitled"; a blank ownerText falls back to
                        // longBylineText, which can still leave the channel empty.
                        if(StringsKt.isBlank(title)) {
                            title = text;
                        }

                        String channel = extractText(videoRenderer.optJSONObject("ownerText"));
                        if(StringsKt.isBlank(channel)) {
                            channel = extractText(videoRenderer.optJSONObject("longBylineText"));
                        }

                        // From here, duration holds the view count rather than the length.
                        JSONObject viewCountText = videoRenderer.optJSONObject("viewCountText");
                        if(viewCountText == null) {
                            duration = null;
                        }
                        else {
                            String viewCount = viewCountText.optString("simpleText");
                            if(viewCount == null) {
                                duration = null;
                            }
                            else {
                                // Keep only the digits of the view count
                                StringBuilder stringBuilder = new StringBuilder();
                                for(int i = 0; i < viewCount.length(); ++i) {
                                    char at = viewCount.charAt(i);
                                    if(Character.isDigit(at)) {
                                        ((Appendable)stringBuilder).append(at);
                                    }
                                }

                                // Only digits are kept, so "1,234,567 views" gives 1234567; text
                                // without digits gives an empty string and therefore null.
                                duration = StringsKt.toLongOrNull(stringBuilder.toString());
                            }
                        }

                        video = new CandidateInfo(videoId, title, channel, durationMs, duration);
                    }
                }

                // owner.add returns false for an id already seen, so the first occurrence in
                // traversal order is the one kept.
                if(video != null && owner.add(video.id)) {
                    arrayList.add(video);
                }
            }

            // Recurses into every value, including the videoRenderer just handled, so renderers
            // nested anywhere are found; recursion depth grows with the nesting of the JSON.
            Iterator keys = object.keys();
            while(keys.hasNext()) {
                YoutubeParser.collectVideos(owner, arrayList, object.opt(((String)keys.next())));
            }
        }
        else if(obj instanceof JSONArray) {
            int index = 0;
            while(index < ((JSONArray)obj).length()) {
                YoutubeParser.collectVideos(owner, arrayList, ((JSONArray)obj).opt(index));
                ++index;
            }
        }
    }
}
