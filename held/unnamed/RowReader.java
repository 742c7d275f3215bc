/*
 * Runs one of a fixed set of small functions chosen by kind. These read tracks through a database
 * connection, step a prepared statement, convert between value wrappers, configure a message
 * builder or pick a field of a ValueHolder. Each case casts its argument to the type it expects,
 * so a wrong argument type fails with ClassCastException. Cases that prepare their own statement
 * close it in a finally block, while cases given a statement leave it open. Any throwable from a
 * case is rethrown unchanged, checked exceptions included, though invoke declares none.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public final class RowReader implements Function1 {
    /**
     * Selects the case in invoke; values 0 to 28 have their own case and every other value reads
     * lastValue.
     */
    public final byte kind;

    public RowReader(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0: {
                    LinkSource source = (LinkSource) obj;
                    // Only casts the argument and returns Unit.
                    return Unit.INSTANCE;
                }
                case 1: {
                    DelegateEvent connection = (DelegateEvent) obj;
                    // Fails with NullPointerException on a null connection before anything is
                    // prepared.
                    connection.getClass();
                    // Lists the tracks of kind 0 in ascending id order.
                    SupportStatement statement = connection.prepare("SELECT * FROM tracks WHERE kind = 0 ORDER BY id ASC");
                    try {
                        // Column positions are looked up by name once, before the loop, so the
                        // mapping does not depend on the column order of SELECT *.
                        int idIndex = Preconditions2.columnIndex(statement, "id");
                        int contentHashIndex = Preconditions2.columnIndex(statement, "content_hash");
                        int uriIndex = Preconditions2.columnIndex(statement, "uri");
                        int filePathIndex = Preconditions2.columnIndex(statement, "file_path");
                        int titleIndex = Preconditions2.columnIndex(statement, "title");
                        int artistIndex = Preconditions2.columnIndex(statement, "artist");
                        int albumIndex = Preconditions2.columnIndex(statement, "album");
                        int albumArtistIndex = Preconditions2.columnIndex(statement, "album_artist");
                        int durationIndex = Preconditions2.columnIndex(statement, "duration_ms");
                        int trackNumberIndex = Preconditions2.columnIndex(statement, "track_number");
                        int discNumberIndex = Preconditions2.columnIndex(statement, "disc_number");
                        int yearIndex = Preconditions2.columnIndex(statement, "year");
                        int genreIndex = Preconditions2.columnIndex(statement, "genre");
                        int sampleRateIndex = Preconditions2.columnIndex(statement, "sample_rate_hz");
                        int channelCountIndex = Preconditions2.columnIndex(statement, "channel_count");
                        int bitrateIndex = Preconditions2.columnIndex(statement, "bitrate_bps");
                        int mimeTypeIndex = Preconditions2.columnIndex(statement, "mime_type");
                        int sizeIndex = Preconditions2.columnIndex(statement, "size_bytes");
                        int dateModifiedIndex = Preconditions2.columnIndex(statement, "date_modified");
                        int encoderDelayIndex = Preconditions2.columnIndex(statement, "encoder_delay_frames");
                        int encoderPaddingIndex = Preconditions2.columnIndex(statement, "encoder_padding_frames");
                        int trackGainIndex = Preconditions2.columnIndex(statement, "rg_track_gain_db");
                        int trackPeakIndex = Preconditions2.columnIndex(statement, "rg_track_peak");
                        int albumGainIndex = Preconditions2.columnIndex(statement, "rg_album_gain_db");
                        int albumPeakIndex = Preconditions2.columnIndex(statement, "rg_album_peak");
                        int kindIndex = Preconditions2.columnIndex(statement, "kind");
                        ArrayList tracks = new ArrayList();
                        // Each step advances one row, which becomes one EpisodeDto. Columns tested
                        // with isNull map SQL NULL to null, and the others are read directly.
                        // Integer columns are narrowed from long with (int), which keeps the low
                        // 32 bits, so 4294967301 becomes 5. Gain and peak doubles are narrowed to
                        // float.
                        while (statement.step()) {
                            tracks.add(new EpisodeDto(statement.getLong(idIndex), statement.getText(contentHashIndex), statement.getText(uriIndex), statement.getText(filePathIndex), statement.getText(titleIndex), statement.getText(artistIndex), statement.getText(albumIndex), statement.isNull(albumArtistIndex) ? null : statement.getText(albumArtistIndex), statement.getLong(durationIndex), statement.isNull(trackNumberIndex) ? null : Integer.valueOf((int) statement.getLong(trackNumberIndex)), statement.isNull(discNumberIndex) ? null : Integer.valueOf((int) statement.getLong(discNumberIndex)), statement.isNull(yearIndex) ? null : Integer.valueOf((int) statement.getLong(yearIndex)), statement.isNull(genreIndex) ? null : statement.getText(genreIndex), (int) statement.getLong(sampleRateIndex), (int) statement.getLong(channelCountIndex), statement.isNull(bitrateIndex) ? null : Integer.valueOf((int) statement.getLong(bitrateIndex)), statement.getText(mimeTypeIndex), statement.getLong(sizeIndex), statement.getLong(dateModifiedIndex), (int) statement.getLong(encoderDelayIndex), (int) statement.getLong(encoderPaddingIndex), statement.isNull(trackGainIndex) ? null : Float.valueOf((float) statement.getDouble(trackGainIndex)), statement.isNull(trackPeakIndex) ? null : Float.valueOf((float) statement.getDouble(trackPeakIndex)), statement.isNull(albumGainIndex) ? null : Float.valueOf((float) statement.getDouble(albumGainIndex)), statement.isNull(albumPeakIndex) ? null : Float.valueOf((float) statement.getDouble(albumPeakIndex)), (int) statement.getLong(kindIndex)));
                        }
                        // No matching rows give an empty list, not null.
                        return tracks;
                    } finally {
                        // The finally block closes the statement even if reading a row throws.
                        statement.close();
                    }
                }
                case 2: {
                    DelegateEvent connection = (DelegateEvent) obj;
                    connection.getClass();
                    // Same mapping as kind 1, but ordered by title under the NOCASE collation.
                    SupportStatement statement = connection.prepare("SELECT * FROM tracks WHERE kind = 0 ORDER BY title COLLATE NOCASE ASC");
                    try {
                        int idIndex = Preconditions2.columnIndex(statement, "id");
                        int contentHashIndex = Preconditions2.columnIndex(statement, "content_hash");
                        int uriIndex = Preconditions2.columnIndex(statement, "uri");
                        int filePathIndex = Preconditions2.columnIndex(statement, "file_path");
                        int titleIndex = Preconditions2.columnIndex(statement, "title");
                        int artistIndex = Preconditions2.columnIndex(statement, "artist");
                        int albumIndex = Preconditions2.columnIndex(statement, "album");
                        int albumArtistIndex = Preconditions2.columnIndex(statement, "album_artist");
                        int durationIndex = Preconditions2.columnIndex(statement, "duration_ms");
                        int trackNumberIndex = Preconditions2.columnIndex(statement, "track_number");
                        int discNumberIndex = Preconditions2.columnIndex(statement, "disc_number");
                        int yearIndex = Preconditions2.columnIndex(statement, "year");
                        int genreIndex = Preconditions2.columnIndex(statement, "genre");
                        int sampleRateIndex = Preconditions2.columnIndex(statement, "sample_rate_hz");
                        int channelCountIndex = Preconditions2.columnIndex(statement, "channel_count");
                        int bitrateIndex = Preconditions2.columnIndex(statement, "bitrate_bps");
                        int mimeTypeIndex = Preconditions2.columnIndex(statement, "mime_type");
                        int sizeIndex = Preconditions2.columnIndex(statement, "size_bytes");
                        int dateModifiedIndex = Preconditions2.columnIndex(statement, "date_modified");
                        int encoderDelayIndex = Preconditions2.columnIndex(statement, "encoder_delay_frames");
                        int encoderPaddingIndex = Preconditions2.columnIndex(statement, "encoder_padding_frames");
                        int trackGainIndex = Preconditions2.columnIndex(statement, "rg_track_gain_db");
                        int trackPeakIndex = Preconditions2.columnIndex(statement, "rg_track_peak");
                        int albumGainIndex = Preconditions2.columnIndex(statement, "rg_album_gain_db");
                        int albumPeakIndex = Preconditions2.columnIndex(statement, "rg_album_peak");
                        int kindIndex = Preconditions2.columnIndex(statement, "kind");
                        ArrayList tracks = new ArrayList();
                        while (statement.step()) {
                            tracks.add(new EpisodeDto(statement.getLong(idIndex), statement.getText(contentHashIndex), statement.getText(uriIndex), statement.getText(filePathIndex), statement.getText(titleIndex), statement.getText(artistIndex), statement.getText(albumIndex), statement.isNull(albumArtistIndex) ? null : statement.getText(albumArtistIndex), statement.getLong(durationIndex), statement.isNull(trackNumberIndex) ? null : Integer.valueOf((int) statement.getLong(trackNumberIndex)), statement.isNull(discNumberIndex) ? null : Integer.valueOf((int) statement.getLong(discNumberIndex)), statement.isNull(yearIndex) ? null : Integer.valueOf((int) statement.getLong(yearIndex)), statement.isNull(genreIndex) ? null : statement.getText(genreIndex), (int) statement.getLong(sampleRateIndex), (int) statement.getLong(channelCountIndex), statement.isNull(bitrateIndex) ? null : Integer.valueOf((int) statement.getLong(bitrateIndex)), statement.getText(mimeTypeIndex), statement.getLong(sizeIndex), statement.getLong(dateModifiedIndex), (int) statement.getLong(encoderDelayIndex), (int) statement.getLong(encoderPaddingIndex), statement.isNull(trackGainIndex) ? null : Float.valueOf((float) statement.getDouble(trackGainIndex)), statement.isNull(trackPeakIndex) ? null : Float.valueOf((float) statement.getDouble(trackPeakIndex)), statement.isNull(albumGainIndex) ? null : Float.valueOf((float) statement.getDouble(albumGainIndex)), statement.isNull(albumPeakIndex) ? null : Float.valueOf((float) statement.getDouble(albumPeakIndex)), (int) statement.getLong(kindIndex)));
                        }
                        return tracks;
                    } finally {
                        statement.close();
                    }
                }
                case 3: {
                    DelegateEvent connection = (DelegateEvent) obj;
                    connection.getClass();
                    // Reads every row whatever its kind, by position: 0 is id, 1 is file_path, 2
                    // is date_modified.
                    SupportStatement statement = connection.prepare("SELECT id, file_path, date_modified FROM tracks");
                    try {
                        ArrayList entries = new ArrayList();
                        while (statement.step()) {
                            // The constructor takes id, then date_modified, then file_path, which
                            // is not the SELECT order.
                            entries.add(new IdAndModified(statement.getLong(0), statement.getLong(2), statement.getText(1)));
                        }
                        return entries;
                    } finally {
                        statement.close();
                    }
                }
                case 4: {
                    SupportStatement statement = (SupportStatement) obj;
                    statement.getClass();
                    // Advances the caller's statement one row and reports whether a row was there;
                    // the statement is not closed here.
                    return Boolean.valueOf(statement.step());
                }
                case 5: {
                    SupportStatement statement = (SupportStatement) obj;
                    statement.getClass();
                    // Collects the first column of each row as an int; duplicates collapse, and no
                    // rows give an empty set.
                    Set set = SetsKt.createSetBuilder();
                    while (statement.step()) {
                        set.add(Integer.valueOf((int) statement.getLong(0)));
                    }
                    // build turns the builder into a read-only set.
                    return SetsKt.build(set);
                }
                case 6:
                    // Cases 6 to 10 and 23 move a single value between wrapper types and boxes.
                    return new OneFloat((Float) obj);
                case 7:
                    return new OneFloat((Integer) obj);
                case 8:
                    return Integer.valueOf((int) ((OneFloat) obj).value);
                case 9:
                    return new OneFloat(((ApproxEquality) obj).value);
                case 10:
                    return new ApproxEquality(((OneFloat) obj).value);
                case 11: {
                    // The long holds two float bit patterns, the first in the high 32 bits and the
                    // second in the low 32; 0x3F80000040000000 unpacks to 1.0 and 2.0.
                    long packed = ((PackedFloats) obj).packed;
                    return new TwoFloats(Float.intBitsToFloat((int) (packed >> 32)), Float.intBitsToFloat((int) (packed & 4294967295L)));
                }
                case 12: {
                    TwoFloats vector = (TwoFloats) obj;
                    // Packs the raw bits back the same way; masking the low half with 0xffffffffL
                    // stops a negative second value, whose sign bit is set, from sign-extending
                    // over the first.
                    return new PackedFloats((long) Float.floatToRawIntBits(vector.first) << 32 | Float.floatToRawIntBits(vector.second) & 0xffffffffL);
                }
                case 13: {
                    // Cases 13 to 16 repeat the unpacking and packing of cases 11 and 12 for
                    // SizeUtils and DelayValue.
                    long packed = ((SizeUtils) obj).packed;
                    return new TwoFloats(Float.intBitsToFloat((int) (packed >> 32)), Float.intBitsToFloat((int) (packed & 4294967295L)));
                }
                case 14: {
                    TwoFloats vector = (TwoFloats) obj;
                    return new SizeUtils((long) Float.floatToRawIntBits(vector.first) << 32 | Float.floatToRawIntBits(vector.second) & 0xffffffffL);
                }
                case 15: {
                    long packed = ((DelayValue) obj).packed;
                    return new TwoFloats(Float.intBitsToFloat((int) (packed >> 32)), Float.intBitsToFloat((int) (packed & 4294967295L)));
                }
                case 16: {
                    TwoFloats vector = (TwoFloats) obj;
                    return new DelayValue((long) Float.floatToRawIntBits(vector.first) << 32 | Float.floatToRawIntBits(vector.second) & 0xffffffffL);
                }
                case 17: {
                    // Here the halves are signed 32-bit integers, not float bits:
                    // 0x00000003FFFFFFFF unpacks to 3 and -1.
                    long packed = ((Packed) obj).packed;
                    return new TwoFloats((int) (packed >> 32), (int) (packed & 4294967295L));
                }
                case 18: {
                    TwoFloats vector = (TwoFloats) obj;
                    // Math.round rounds halves upward, so 2.5 packs as 3 and -2.5 as -2, before
                    // the two ints are packed as in case 12.
                    return new Packed((long) Math.round(vector.first) << 32 | Math.round(vector.second) & 0xffffffffL);
                }
                case 19: {
                    long packed = ((DelayRequest) obj).packed;
                    return new TwoFloats((int) (packed >> 32), (int) (packed & 4294967295L));
                }
                case 20: {
                    TwoFloats vector = (TwoFloats) obj;
                    int rounded1 = Math.round(vector.first);
                    // Negative results are clamped to 0, so -1.4 rounds to -1 and is stored as 0.
                    if (rounded1 < 0) {
                        rounded1 = 0;
                    }
                    int rounded2 = Math.round(vector.second);
                    if (rounded2 < 0) {
                        rounded2 = 0;
                    }
                    return new DelayRequest((long) rounded1 << 32 | rounded2 & 0xffffffffL);
                }
                case 21: {
                    CachedValue cachedValue = (CachedValue) obj;
                    // Copies the four components in order; case 22 reverses this.
                    return new FourFloats(cachedValue.first, cachedValue.second, cachedValue.third, cachedValue.fourth);
                }
                case 22: {
                    FourFloats fourFloats = (FourFloats) obj;
                    return new CachedValue(fourFloats.first, fourFloats.second, fourFloats.third, fourFloats.fourth);
                }
                case 23:
                    return Float.valueOf(((OneFloat) obj).value);
                case 24:
                    ((MessageBuilder) obj).getClass();
                    // Cases 24 and 26 make the same MessageTemplates.configure call.
                    MessageTemplates.configure((MessageBuilder) obj);
                    return Unit.INSTANCE;
                case 25: {
                    MessageBuilder builder = (MessageBuilder) obj;
                    builder.getClass();
                    KProperty[] properties = MessageTemplates.delegatedProperties;
                    MessageKey key = MessageKeys.unitKey;
                    Unit unit = Unit.INSTANCE;
                    // Stores Unit under MessageKeys.unitKey and returns that same Unit.
                    builder.set(key, unit);
                    return unit;
                }
                case 26:
                    ((MessageBuilder) obj).getClass();
                    MessageTemplates.configure((MessageBuilder) obj);
                    return Unit.INSTANCE;
                case 27:
                    ((MessageBuilder) obj).getClass();
                    // Sets the builder's text to a fixed greeting string.
                    MessageTemplates.setText((MessageBuilder) obj, "Hello");
                    return Unit.INSTANCE;
                case 28:
                    // Kind 28 returns firstValue, and any kind outside 0 to 28 returns lastValue.
                    return ((ValueHolder) obj).firstValue;
                default:
                    return ((ValueHolder) obj).lastValue;
            }
        } catch (Throwable th) {
            // Passes the original throwable on, so callers see the checked exception itself, not a
            // wrapper.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without wrapping it in a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException. Because the cast to T is erased,
        // nothing is checked at run time and the original throwable is thrown. The declared return
        // value is never produced, which lets the caller write throw rethrow(th).
        throw (T) thrown;
    }
}
