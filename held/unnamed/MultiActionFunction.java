/*
 * Single Function1 whose byte kind selects one of thirty unrelated conversions or actions. These
 * cover integer division, hex and URL formatting, flag toggles, delegations, database reads of
 * podcast follows and in-progress episodes, a text-processing activity query, keyframe setup and
 * regex escaping. invoke casts the argument to the type its branch expects, so a mismatched
 * argument fails with ClassCastException. Every branch runs inside one try block, and its catch
 * rethrows any Throwable unchanged through sneakyThrow, so checked exceptions leave invoke without
 * being declared.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.garmetix.plugin.api.RadioBreak;

import computer.iroh.PathChangeCallbackImpl;
import computer.iroh.PathEventCallbackImpl;
import computer.iroh.ProtocolHandlerImpl;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MultiActionFunction implements Function1 {
    /**
     * Kinds 0 to 28 have their own branch, and every other value falls to the default delegation.
     */
    public final byte kind;

    public MultiActionFunction(byte b) {
        kind = b;
    }

    @Override
    public final Object invoke(Object obj) {
        // The try lets checked exceptions, such as an UnsupportedEncodingException from
        // URLEncoder, pass through invoke, which cannot declare them.
        try {
            switch (this.kind) {
                case 0:
                    // Integer division truncates toward zero: 7 gives 2 and -7 gives -2, returned
                    // boxed.
                    return ((Integer) obj).intValue() / 3;
                case 1: {
                    SpokenLine it = (SpokenLine) obj;
                    return it.getSpoken();
                }
                case 2: {
                    MessageBuilder it = (MessageBuilder) obj;
                    return Unit.INSTANCE;
                }
                case 3: {
                    Object[] arr = new Object[1];
                    // The byte is wrapped in a one-element array that serves as the format
                    // arguments. Negative bytes format unsigned, so -1 gives "ff" and 10 gives
                    // "0a".
                    arr[0] = (Byte) obj;
                    return String.format("%02x", Arrays.copyOf(arr, 1));
                }
                case 4: {
                    String in = (String) obj;
                    // URLEncoder form-encodes the UTF-8 bytes, writing a space as "+" and a
                    // literal plus as "%2B". Every "+" left in the encoded string therefore stands
                    // for a space when it is handed to StringsKt.M with "+" and "%20".
                    String encoded = URLEncoder.encode(in, "UTF-8");
                    return StringsKt.M(encoded, "+", "%20");
                }
                case 5: {
                    Object[] arr2 = new Object[1];
                    arr2[0] = (Byte) obj;
                    return String.format("%02x", Arrays.copyOf(arr2, 1));
                }
                case 6:
                    // True when the string holds at least one non-whitespace character; "" and "
                    // " give false.
                    return !StringsKt.isBlank((String) obj);
                case 7:
                    // Kinds 7 and 13 never return normally; they throw whatever
                    // CastErrors.classCastException builds for the argument.
                    throw CastErrors.classCastException(obj);
                case 8: {
                    FlagState it = (FlagState) obj;
                    // Kinds 8 and 14 set the flag; kind 17 clears it.
                    it.enabled = true;
                    return Unit.INSTANCE;
                }
                case 9:
                    // Kinds 9 to 12, 26 to 28 and the default cast the argument to Long or Unit
                    // before delegating, so a wrong argument type fails at the cast.
                    return PathChangeCallbackImpl.w((Long) obj);
                case 10:
                    return PathChangeCallbackImpl.G((Unit) obj);
                case 11:
                    return PathEventCallbackImpl.G((Long) obj);
                case 12:
                    return PathEventCallbackImpl.F((Unit) obj);
                case 13:
                    throw CastErrors.classCastException(obj);
                case 14: {
                    FlagState it = (FlagState) obj;
                    it.enabled = true;
                    return Unit.INSTANCE;
                }
                case 15:
                    // Returns the path string the File was constructed with, which may be
                    // relative.
                    return ((File) obj).getPath();
                case 16: {
                    Throwable error = (Throwable) obj;
                    // The result is null when the throwable has no cause.
                    return error.getCause();
                }
                case 17: {
                    FlagState it = (FlagState) obj;
                    it.enabled = false;
                    return Unit.INSTANCE;
                }
                case 18: {
                    RadioBreak.Segment it4 = (RadioBreak.Segment) obj;
                    return it4.getText();
                }
                case 19: {
                    Database3 it5 = (Database3) obj;
                    // Follows come back newest first by followed_at. Column indices are resolved
                    // by name once before stepping, so the column order of SELECT * does not
                    // matter.
                    SupportStatement statement = it5.prepare("SELECT * FROM podcast_follow ORDER BY followed_at DESC");
                    ArrayList arrayList;
                    try {
                        int keyIndex = CommonUtils.columnIndex(statement, "key");
                        int pluginIdIndex = CommonUtils.columnIndex(statement, "plugin_id");
                        int showIdIndex = CommonUtils.columnIndex(statement, "show_id");
                        int titleIndex = CommonUtils.columnIndex(statement, "title");
                        int authorIndex = CommonUtils.columnIndex(statement, "author");
                        int artworkIndex = CommonUtils.columnIndex(statement, "artwork_url");
                        int feedIndex = CommonUtils.columnIndex(statement, "feed_url");
                        int followedAtIndex = CommonUtils.columnIndex(statement, "followed_at");
                        arrayList = new ArrayList<>();
                        while (statement.step()) {
                            String key = statement.getText(keyIndex);
                            String pluginId = statement.getText(pluginIdIndex);
                            String showId = statement.getText(showIdIndex);
                            String title = statement.getText(titleIndex);
                            String author = statement.getText(authorIndex);
                            // artwork_url and feed_url are checked for SQL NULL and map to null;
                            // the other text columns are read directly.
                            String artworkUrl = statement.isNull(artworkIndex) ? null : statement.getText(artworkIndex);
                            String feedUrl = statement.isNull(feedIndex) ? null : statement.getText(feedIndex);
                            long followedAt = statement.getLong(followedAtIndex);
                            arrayList.add(new ShowSource(key, pluginId, showId, title, author, artworkUrl, feedUrl, followedAt));
                        }
                    } finally {
                        // Closing in finally releases the statement even if reading a row throws.
                        statement.close();
                    }
                    return arrayList;
                }
                case 20: {
                    Database3 it5 = (Database3) obj;
                    // Selects episodes started but not finished (finished = 0 and position_ms >
                    // 0), most recently played first. The LIMIT placeholder is bound below at the
                    // 1-based index 1.
                    SupportStatement statement = it5.prepare("\n        SELECT * FROM podcast_episode\n        WHERE finished = 0 AND position_ms > 0\n        ORDER BY last_played_at DESC LIMIT ?\n        ");
                    ArrayList arrayList2;
                    try {
                        // Caps the result at 30 rows.
                        statement.bindLong(1, 30L);
                        int keyIndex = CommonUtils.columnIndex(statement, "key");
                        int pluginIdIndex = CommonUtils.columnIndex(statement, "plugin_id");
                        int episodeIdIndex = CommonUtils.columnIndex(statement, "episode_id");
                        int showKeyIndex = CommonUtils.columnIndex(statement, "show_key");
                        int showTitleIndex = CommonUtils.columnIndex(statement, "show_title");
                        int titleIndex = CommonUtils.columnIndex(statement, "title");
                        int audioIndex = CommonUtils.columnIndex(statement, "audio_url");
                        int artworkIndex = CommonUtils.columnIndex(statement, "artwork_url");
                        int durationIndex = CommonUtils.columnIndex(statement, "duration_ms");
                        int publishedIndex = CommonUtils.columnIndex(statement, "published_at");
                        int positionIndex = CommonUtils.columnIndex(statement, "position_ms");
                        int finishedIndex = CommonUtils.columnIndex(statement, "finished");
                        int lastPlayedIndex = CommonUtils.columnIndex(statement, "last_played_at");
                        int contentHashIndex = CommonUtils.columnIndex(statement, "content_hash");
                        arrayList2 = new ArrayList<>();
                        while (statement.step()) {
                            String key = statement.getText(keyIndex);
                            String pluginId = statement.getText(pluginIdIndex);
                            String episodeId = statement.getText(episodeIdIndex);
                            String showKey = statement.getText(showKeyIndex);
                            String showTitle = statement.getText(showTitleIndex);
                            String title = statement.getText(titleIndex);
                            String audioUrl = statement.getText(audioIndex);
                            String artworkUrl = statement.isNull(artworkIndex) ? null : statement.getText(artworkIndex);
                            long durationMs = statement.getLong(durationIndex);
                            // published_at and last_played_at may be NULL and map to a null Long
                            // rather than 0.
                            Long publishedAt = statement.isNull(publishedIndex) ? null : Long.valueOf(statement.getLong(publishedIndex));
                            long positionMs = statement.getLong(positionIndex);
                            // finished is stored as an integer; any nonzero value reads as true.
                            boolean finished = (int) statement.getLong(finishedIndex) != 0;
                            Long lastPlayedAt = statement.isNull(lastPlayedIndex) ? null : Long.valueOf(statement.getLong(lastPlayedIndex));
                            String contentHash = statement.isNull(contentHashIndex) ? null : statement.getText(contentHashIndex);
                            arrayList2.add(new PodcastEpisodeEntity(key, pluginId, episodeId, showKey, showTitle, title, audioUrl, artworkUrl, durationMs, publishedAt, positionMs, finished, lastPlayedAt, contentHash));
                        }
                    } finally {
                        statement.close();
                    }
                    return arrayList2;
                }
                case 21: {
                    Database3 it5 = (Database3) obj;
                    // Same query and row mapping as kind 19, returning a separate list.
                    SupportStatement statement = it5.prepare("SELECT * FROM podcast_follow ORDER BY followed_at DESC");
                    ArrayList arrayList3;
                    try {
                        int keyIndex = CommonUtils.columnIndex(statement, "key");
                        int pluginIdIndex = CommonUtils.columnIndex(statement, "plugin_id");
                        int showIdIndex = CommonUtils.columnIndex(statement, "show_id");
                        int titleIndex = CommonUtils.columnIndex(statement, "title");
                        int authorIndex = CommonUtils.columnIndex(statement, "author");
                        int artworkIndex = CommonUtils.columnIndex(statement, "artwork_url");
                        int feedIndex = CommonUtils.columnIndex(statement, "feed_url");
                        int followedAtIndex = CommonUtils.columnIndex(statement, "followed_at");
                        arrayList3 = new ArrayList<>();
                        while (statement.step()) {
                            String key = statement.getText(keyIndex);
                            String pluginId = statement.getText(pluginIdIndex);
                            String showId = statement.getText(showIdIndex);
                            String title = statement.getText(titleIndex);
                            String author = statement.getText(authorIndex);
                            String artworkUrl = statement.isNull(artworkIndex) ? null : statement.getText(artworkIndex);
                            String feedUrl = statement.isNull(feedIndex) ? null : statement.getText(feedIndex);
                            long followedAt = statement.getLong(followedAtIndex);
                            arrayList3.add(new ShowSource(key, pluginId, showId, title, author, artworkUrl, feedUrl, followedAt));
                        }
                    } finally {
                        statement.close();
                    }
                    return arrayList3;
                }
                case 22: {
                    MenuAction it6 = (MenuAction) obj;
                    // dismiss is called only while the view is attached to a window; otherwise
                    // nothing happens.
                    if (it6.isAttachedToWindow()) {
                        it6.dismiss();
                    }
                    return Unit.INSTANCE;
                }
                case 23: {
                    Context it7 = (Context) obj;
                    // Looks up every activity that handles the PROCESS_TEXT action for plain text,
                    // with no query flags.
                    Intent intent = new Intent().setAction("android.intent.action.PROCESS_TEXT").setType("text/plain");
                    List<ResolveInfo> activities = it7.getPackageManager().queryIntentActivities(intent, 0);
                    // Presized to the number of matches, since at most that many are kept.
                    ArrayList arrayList6 = new ArrayList<>(activities.size());
                    int size = activities.size();
                    for (int i = 0; i < size; i++) {
                        ResolveInfo next = activities.get(i);
                        // other apps' handlers must be exported and their permission granted
                        if (!it7.getPackageName().equals(next.activityInfo.packageName)) {
                            ActivityInfo activityInfo = next.activityInfo;
                            if (!activityInfo.exported) {
                                continue;
                            }
                            String permission = activityInfo.permission;
                            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the
                            // permission is held, so any other result drops the handler. Handlers
                            // from this app's own package skip both checks.
                            if (permission != null && it7.checkSelfPermission(permission) != 0) {
                                continue;
                            }
                        }
                        arrayList6.add(next);
                    }
                    return arrayList6;
                }
                case 24: {
                    AnimationSpec keyframes = (AnimationSpec) obj;
                    // Fills a 6000 ms timeline in which the value steps up by 90 four times, to
                    // 360. Each step takes 300 ms and then holds for 1200 ms: 90 at 300 and 1500,
                    // 180 at 1800 and 3000, 270 at 3300 and 4500, and 360 at 4800 and 6000.
                    keyframes.durationMillis = 6000;
                    Float quarter = 90.0F;
                    // Only the first keyframe gets defaultEasing; the others keep whatever easing
                    // the spec gives them.
                    keyframes.keyframe(quarter, 300).easing = EasingCurves.defaultEasing;
                    keyframes.keyframe(quarter, 1500);
                    Float half = 180.0F;
                    keyframes.keyframe(half, 1800);
                    keyframes.keyframe(half, 3000);
                    Float threeQuarters = 270.0F;
                    keyframes.keyframe(threeQuarters, 3300);
                    keyframes.keyframe(threeQuarters, 4500);
                    Float full = 360.0F;
                    keyframes.keyframe(full, 4800);
                    keyframes.keyframe(full, 6000);
                    return Unit.INSTANCE;
                }
                case 25: {
                    String plain2 = (String) obj;
                    // Returns a pattern that matches the input literally, with regex
                    // metacharacters neutralised.
                    return Regex.Companion.escape(plain2);
                }
                case 26:
                    return ProtocolHandlerImpl.G((Long) obj);
                case 27:
                    return ProtocolHandlerImpl.J((Unit) obj);
                case 28:
                    return ProtocolHandlerImpl.F((Long) obj);
                default:
                    return ProtocolHandlerImpl.K((Unit) obj);
            }
        } catch (Throwable thrown) {
            // The throwable passes out unchanged; nothing is wrapped or logged.
            throw sneakyThrow(thrown);
        }
    }

    public MultiActionFunction(byte b, Object o) {
        // The Object argument is ignored; only the kind is stored.
        kind = b;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not, is
        // thrown as is. The method never returns, and its RuntimeException return type exists only
        // so the caller can write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
