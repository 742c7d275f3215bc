/*
 * Runs one prepared query on an androidx SQLiteConnection and turns each result row into an
 * object, with kind choosing how arguments are bound and rows are read. Kind 0 binds text
 * arguments and builds PodcastEpisodeEntity objects from named columns. Kind 1 binds numbers and
 * builds TrackRow objects from the first three columns by position. Any other kind binds numbers
 * and builds EpisodeDto objects from named columns. Each branch prepares, binds, resolves columns,
 * steps until no row is left and returns a new ArrayList, empty when nothing matches, and it
 * closes the statement on every exit.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class DatabaseQuery implements Function1 {
    /**
     * Fixed per instance; it only picks one of the three branches in invoke.
     */
    public final byte kind;
    public final String sql;
    /**
     * One value per SQL placeholder, in order. With an empty list nothing is bound, and SQLite
     * treats unbound placeholders as NULL.
     */
    public final List args;

    public DatabaseQuery(String s, List list, byte b) {
        this.kind = b;
        this.sql = s;
        this.args = list;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Shared by kind 0's row loop and assigned afresh for every row before it is read.
        boolean finished;
        switch(this.kind) {
            case 0: {
                ((SQLiteConnection)obj).getClass();
                SQLiteStatement statement = ((SQLiteConnection)obj).prepare(this.sql);
                try {
                    // SQLite parameter indices start at 1, so the first list element fills the
                    // first placeholder.
                    int argIndex = 1;
                    for(Object arg: this.args) {
                        // Each argument is cast to String, so a non-String element throws
                        // ClassCastException before any row is read.
                        statement.bindText(argIndex, ((String)arg));
                        ++argIndex;
                    }
                    // Column positions are resolved by name once, before stepping, so each row is
                    // read by index and the column order in the SQL does not matter.
                    int keyColumn = Preconditions2.getColumnIndexOrThrow(statement, "key");
                    int pluginIdColumn = Preconditions2.getColumnIndexOrThrow(statement, "plugin_id");
                    int episodeIdColumn = Preconditions2.getColumnIndexOrThrow(statement, "episode_id");
                    int showKeyColumn = Preconditions2.getColumnIndexOrThrow(statement, "show_key");
                    int showTitleColumn = Preconditions2.getColumnIndexOrThrow(statement, "show_title");
                    int titleColumn = Preconditions2.getColumnIndexOrThrow(statement, "title");
                    int audioUrlColumn = Preconditions2.getColumnIndexOrThrow(statement, "audio_url");
                    int artworkUrlColumn = Preconditions2.getColumnIndexOrThrow(statement, "artwork_url");
                    int durationColumn = Preconditions2.getColumnIndexOrThrow(statement, "duration_ms");
                    int publishedAtColumn = Preconditions2.getColumnIndexOrThrow(statement, "published_at");
                    int positionColumn = Preconditions2.getColumnIndexOrThrow(statement, "position_ms");
                    int finishedColumn = Preconditions2.getColumnIndexOrThrow(statement, "finished");
                    int lastPlayedAtColumn = Preconditions2.getColumnIndexOrThrow(statement, "last_played_at");
                    int contentHashColumn = Preconditions2.getColumnIndexOrThrow(statement, "content_hash");
                    List episodes = new ArrayList();
                    while(true) {
                        // step returns false once the rows are exhausted, which ends the loop.
                        if(!statement.step()) {
                            break;
                        }
                        String key = statement.getText(keyColumn);
                        String pluginId = statement.getText(pluginIdColumn);
                        String episodeId = statement.getText(episodeIdColumn);
                        String showKey = statement.getText(showKeyColumn);
                        String showTitle = statement.getText(showTitleColumn);
                        String title = statement.getText(titleColumn);
                        String audioUrl = statement.getText(audioUrlColumn);
                        String artworkUrl = statement.isNull(artworkUrlColumn) ? null : statement.getText(artworkUrlColumn);
                        long durationMs = statement.getLong(durationColumn);
                        // Nullable columns are checked with isNull first. For integer reads this
                        // keeps NULL as Java null, since SQLite reports NULL as 0 there, which
                        // would look like a real zero.
                        Long publishedAt = statement.isNull(publishedAtColumn) ? null : statement.getLong(publishedAtColumn);
                        long positionMs = statement.getLong(positionColumn);
                        // Any nonzero stored value counts as finished: 1 or 2 give true, and 0
                        // gives false.
                        if(((int)statement.getLong(finishedColumn)) != 0) {
                            finished = true;
                        }
                        else {
                            finished = false;
                        }
                        Long lastPlayedAt = statement.isNull(lastPlayedAtColumn) ? null : statement.getLong(lastPlayedAtColumn);
                        String contentHash = statement.isNull(contentHashColumn) ? null : statement.getText(contentHashColumn);
                        episodes.add(new PodcastEpisodeEntity(key, pluginId, episodeId, showKey, showTitle, title, audioUrl, artworkUrl, durationMs, publishedAt, positionMs, finished, lastPlayedAt, contentHash));
                    }
                    return episodes;
                }
                finally {
                    // Runs after the list is built or when any bind or read throws, so a prepared
                    // statement is closed on every exit.
                    statement.close();
                }
            }
            case 1: {
                ((SQLiteConnection)obj).getClass();
                SQLiteStatement statement = ((SQLiteConnection)obj).prepare(this.sql);
                try {
                    int argIndex = 1;
                    for(Object arg: this.args) {
                        // Each argument must be a Number. longValue drops fractions, so 2.9 binds
                        // as 2, and a non-Number throws ClassCastException.
                        statement.bindLong(argIndex, ((Number)arg).longValue());
                        ++argIndex;
                    }
                    List rows = new ArrayList();
                    // Columns are read by position, so the SQL must select them in this order: a
                    // long at 0, text at 1 and a long at 2.
                    while(statement.step()) {
                        long id = statement.getLong(0);
                        String label = statement.getText(1);
                        long value = statement.getLong(2);
                        // TrackRow takes the column 2 value before the column 1 text, the reverse
                        // of the selected order.
                        rows.add(new TrackRow(id, value, label));
                    }
                    return rows;
                }
                finally {
                    statement.close();
                }
            }
            default: {
                ((SQLiteConnection)obj).getClass();
                SQLiteStatement statement = ((SQLiteConnection)obj).prepare(this.sql);
                try {
                    int argIndex = 1;
                    for(Object arg: this.args) {
                        statement.bindLong(argIndex, ((Number)arg).longValue());
                        ++argIndex;
                    }
                    int idColumn = Preconditions2.getColumnIndexOrThrow(statement, "id");
                    int contentHashColumn = Preconditions2.getColumnIndexOrThrow(statement, "content_hash");
                    int uriColumn = Preconditions2.getColumnIndexOrThrow(statement, "uri");
                    int filePathColumn = Preconditions2.getColumnIndexOrThrow(statement, "file_path");
                    int titleColumn = Preconditions2.getColumnIndexOrThrow(statement, "title");
                    int artistColumn = Preconditions2.getColumnIndexOrThrow(statement, "artist");
                    int albumColumn = Preconditions2.getColumnIndexOrThrow(statement, "album");
                    int albumArtistColumn = Preconditions2.getColumnIndexOrThrow(statement, "album_artist");
                    int durationColumn = Preconditions2.getColumnIndexOrThrow(statement, "duration_ms");
                    int trackNumberColumn = Preconditions2.getColumnIndexOrThrow(statement, "track_number");
                    int discNumberColumn = Preconditions2.getColumnIndexOrThrow(statement, "disc_number");
                    int yearColumn = Preconditions2.getColumnIndexOrThrow(statement, "year");
                    int genreColumn = Preconditions2.getColumnIndexOrThrow(statement, "genre");
                    int sampleRateColumn = Preconditions2.getColumnIndexOrThrow(statement, "sample_rate_hz");
                    int channelCountColumn = Preconditions2.getColumnIndexOrThrow(statement, "channel_count");
                    int bitrateColumn = Preconditions2.getColumnIndexOrThrow(statement, "bitrate_bps");
                    int mimeTypeColumn = Preconditions2.getColumnIndexOrThrow(statement, "mime_type");
                    int sizeColumn = Preconditions2.getColumnIndexOrThrow(statement, "size_bytes");
                    int dateModifiedColumn = Preconditions2.getColumnIndexOrThrow(statement, "date_modified");
                    int encoderDelayColumn = Preconditions2.getColumnIndexOrThrow(statement, "encoder_delay_frames");
                    int encoderPaddingColumn = Preconditions2.getColumnIndexOrThrow(statement, "encoder_padding_frames");
                    int trackGainColumn = Preconditions2.getColumnIndexOrThrow(statement, "rg_track_gain_db");
                    int trackPeakColumn = Preconditions2.getColumnIndexOrThrow(statement, "rg_track_peak");
                    int albumGainColumn = Preconditions2.getColumnIndexOrThrow(statement, "rg_album_gain_db");
                    int albumPeakColumn = Preconditions2.getColumnIndexOrThrow(statement, "rg_album_peak");
                    int kindColumn = Preconditions2.getColumnIndexOrThrow(statement, "kind");
                    List tracks = new ArrayList();
                    while(true) {
                        if(!statement.step()) {
                            break;
                        }
                        long id = statement.getLong(idColumn);
                        String contentHash = statement.getText(contentHashColumn);
                        String uri = statement.getText(uriColumn);
                        String filePath = statement.getText(filePathColumn);
                        String title = statement.getText(titleColumn);
                        String artist = statement.getText(artistColumn);
                        String album = statement.getText(albumColumn);
                        // Only album_artist, track_number, disc_number, year, genre, bitrate_bps
                        // and the four rg_ columns are checked for NULL; every other column is
                        // read directly.
                        String albumArtist = statement.isNull(albumArtistColumn) ? null : statement.getText(albumArtistColumn);
                        long durationMs = statement.getLong(durationColumn);
                        // Integer columns are narrowed from long by an int cast, which keeps the
                        // low 32 bits, so 4294967297 becomes 1.
                        Integer trackNumber = statement.isNull(trackNumberColumn) ? null : ((int)statement.getLong(trackNumberColumn));
                        Integer discNumber = statement.isNull(discNumberColumn) ? null : ((int)statement.getLong(discNumberColumn));
                        Integer year = statement.isNull(yearColumn) ? null : ((int)statement.getLong(yearColumn));
                        String genre = statement.isNull(genreColumn) ? null : statement.getText(genreColumn);
                        int sampleRateHz = (int)statement.getLong(sampleRateColumn);
                        int channelCount = (int)statement.getLong(channelCountColumn);
                        Integer bitrateBps = statement.isNull(bitrateColumn) ? null : ((int)statement.getLong(bitrateColumn));
                        String mimeType = statement.getText(mimeTypeColumn);
                        long sizeBytes = statement.getLong(sizeColumn);
                        long dateModified = statement.getLong(dateModifiedColumn);
                        int encoderDelayFrames = (int)statement.getLong(encoderDelayColumn);
                        int encoderPaddingFrames = (int)statement.getLong(encoderPaddingColumn);
                        // Doubles are narrowed to float, which keeps about seven significant
                        // digits, so -6.123456789 becomes about -6.123457.
                        Float trackGainDb = statement.isNull(trackGainColumn) ? null : ((float)statement.getDouble(trackGainColumn));
                        Float trackPeak = statement.isNull(trackPeakColumn) ? null : ((float)statement.getDouble(trackPeakColumn));
                        Float albumGainDb = statement.isNull(albumGainColumn) ? null : ((float)statement.getDouble(albumGainColumn));
                        Float albumPeak = statement.isNull(albumPeakColumn) ? null : ((float)statement.getDouble(albumPeakColumn));
                        // Read from the row and passed through as is; it is separate from
                        // this.kind, which only picks the branch.
                        int rowKind = (int)statement.getLong(kindColumn);
                        tracks.add(new EpisodeDto(id, contentHash, uri, filePath, title, artist, album, albumArtist, durationMs, trackNumber, discNumber, year, genre, sampleRateHz, channelCount, bitrateBps, mimeType, sizeBytes, dateModified, encoderDelayFrames, encoderPaddingFrames, trackGainDb, trackPeak, albumGainDb, albumPeak, rowKind));
                    }
                    return tracks;
                }
                finally {
                    statement.close();
                }
            }
        }
    }
}
