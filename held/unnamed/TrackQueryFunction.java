/*
 * Packs many small one-argument actions into a single Function1. The byte kind chooses the action
 * and the one long id feeds it. invoke switches on kind. The database branches cast the argument
 * to DelegateEvent, prepare one SQL statement over the playlist, tracks, analysis,
 * enrichment_queue or workspec tables, bind id as a key or bound, step, map any rows, and close
 * the statement in finally. The drawing branches cast it to DrawScope2 and paint an icon whose
 * geometry is a fixed fraction of the scope size, with id as the main colour; kind 7 fills a
 * MessageBuilder entry and kind 2 wraps drawing content. The largest branches live in private
 * helpers that the switch calls, and any throwable leaves invoke unchanged through sneakyThrow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds no state apart from the two final fields set in the constructor, so one instance can be
 * invoked any number of times. Each call prepares a fresh statement or redraws from the current
 * scope size; nothing is cached between calls.
 */
public final class TrackQueryFunction implements Function1 {
    /**
     * Selects the branch in invoke. Values 0 to 18 pick a specific query, drawing or builder
     * action. Any other value, including every negative byte, falls to the default workspec query.
     */
    public final byte kind;
    /**
     * The one argument every branch uses, with a meaning that depends on kind. It is a track id
     * for 0, 1, 16 and 17, a playlist id for 10 to 15, a queue row id for 8, and the position for
     * 7. It is the colour for the drawing branches 3 to 6, 9 and 18, the tint input for 2, and a
     * lower bound on last_enqueue_time in the default branch.
     */
    public final long id;

    /**
     * Parameters arrive as (id, kind), the reverse of the field order, so new
     * TrackQueryFunction(5, (byte) 13) gives the playlist lookup for playlist 5. Nothing validates
     * kind here; an out-of-range value only shows up in invoke, where it selects the default
     * workspec query.
     */
    public TrackQueryFunction(long id, byte b) {
        kind=b;
        this.id=id;
    }
    /**
     * Reached from invoke for kind 11. Treats id as a playlist id and returns an ArrayList of
     * EpisodeDto, one per playlist entry whose content hash matches a track, in playlist position
     * order. The argument must be a DelegateEvent. Any SQL or mapping exception propagates to
     * invoke, which rethrows it unchanged.
     */
    private final Object queryPlaylistTracks(Object obj) throws Exception {
                long playlistId = this.id;
                DelegateEvent db = (DelegateEvent) obj;
                // Calling getClass dereferences db, so a null argument fails here with a
                // NullPointerException before any statement is prepared.
                db.getClass();
                // The inner JOIN on content_hash drops playlist entries whose hash has no row in
                // tracks, so the result can be shorter than the playlist. If two entries share a
                // hash, both join and the same track appears twice. ORDER BY position makes the
                // list follow the stored playlist order; for equal positions the relative order is
                // left to the database.
                final String _sql = "\n        SELECT t.* FROM playlist_track pt\n        JOIN tracks t ON t.content_hash = pt.content_hash\n        WHERE pt.playlist_id = ?\n        ORDER BY pt.position ASC\n        ";
                final SupportStatement _stmt = db.prepare(_sql);
                try {
                    // Placeholders are bound 1-based: index 1 is the single ? in the WHERE clause,
                    // which receives the playlist id.
                    int _argIndex = 1;
                    _stmt.bindLong(_argIndex, playlistId);
                    // Column indexes are looked up by name once, before the row loop, because the
                    // query selects t.*. The mapping therefore does not depend on the order of
                    // columns in the tracks table, only on each named column being present in the
                    // result.
                    final int _cursorIndexOfId = Preconditions2.getColumnIndexOrThrow(_stmt, "id");
                    final int _cursorIndexOfContentHash = Preconditions2.getColumnIndexOrThrow(_stmt, "content_hash");
                    final int _cursorIndexOfUri = Preconditions2.getColumnIndexOrThrow(_stmt, "uri");
                    final int _cursorIndexOfFilePath = Preconditions2.getColumnIndexOrThrow(_stmt, "file_path");
                    final int _cursorIndexOfTitle = Preconditions2.getColumnIndexOrThrow(_stmt, "title");
                    final int _cursorIndexOfArtist = Preconditions2.getColumnIndexOrThrow(_stmt, "artist");
                    final int _cursorIndexOfAlbum = Preconditions2.getColumnIndexOrThrow(_stmt, "album");
                    final int _cursorIndexOfAlbumArtist = Preconditions2.getColumnIndexOrThrow(_stmt, "album_artist");
                    final int _cursorIndexOfDurationMs = Preconditions2.getColumnIndexOrThrow(_stmt, "duration_ms");
                    final int _cursorIndexOfTrackNumber = Preconditions2.getColumnIndexOrThrow(_stmt, "track_number");
                    final int _cursorIndexOfDiscNumber = Preconditions2.getColumnIndexOrThrow(_stmt, "disc_number");
                    final int _cursorIndexOfYear = Preconditions2.getColumnIndexOrThrow(_stmt, "year");
                    final int _cursorIndexOfGenre = Preconditions2.getColumnIndexOrThrow(_stmt, "genre");
                    final int _cursorIndexOfSampleRateHz = Preconditions2.getColumnIndexOrThrow(_stmt, "sample_rate_hz");
                    final int _cursorIndexOfChannelCount = Preconditions2.getColumnIndexOrThrow(_stmt, "channel_count");
                    final int _cursorIndexOfBitrateBps = Preconditions2.getColumnIndexOrThrow(_stmt, "bitrate_bps");
                    final int _cursorIndexOfMimeType = Preconditions2.getColumnIndexOrThrow(_stmt, "mime_type");
                    final int _cursorIndexOfSizeBytes = Preconditions2.getColumnIndexOrThrow(_stmt, "size_bytes");
                    final int _cursorIndexOfDateModified = Preconditions2.getColumnIndexOrThrow(_stmt, "date_modified");
                    final int _cursorIndexOfEncoderDelayFrames = Preconditions2.getColumnIndexOrThrow(_stmt, "encoder_delay_frames");
                    final int _cursorIndexOfEncoderPaddingFrames = Preconditions2.getColumnIndexOrThrow(_stmt, "encoder_padding_frames");
                    final int _cursorIndexOfRgTrackGainDb = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_track_gain_db");
                    final int _cursorIndexOfRgTrackPeak = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_track_peak");
                    final int _cursorIndexOfRgAlbumGainDb = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_album_gain_db");
                    final int _cursorIndexOfRgAlbumPeak = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_album_peak");
                    final int _cursorIndexOfKind = Preconditions2.getColumnIndexOrThrow(_stmt, "kind");
                    // Stays empty, and is returned empty rather than null, when the playlist has
                    // no entries or none of them match a track.
                    final ArrayList<EpisodeDto> _result = new ArrayList<EpisodeDto>();
                    // Each step advances to the next joined row; the loop ends when step returns
                    // false after the last row.
                    while (_stmt.step()) {
                        final EpisodeDto _item;
                        final long _tmpId;
                        _tmpId = _stmt.getLong(_cursorIndexOfId);
                        final String _tmpContentHash;
                        _tmpContentHash = _stmt.getText(_cursorIndexOfContentHash);
                        final String _tmpUri;
                        _tmpUri = _stmt.getText(_cursorIndexOfUri);
                        final String _tmpFilePath;
                        _tmpFilePath = _stmt.getText(_cursorIndexOfFilePath);
                        final String _tmpTitle;
                        _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
                        final String _tmpArtist;
                        _tmpArtist = _stmt.getText(_cursorIndexOfArtist);
                        final String _tmpAlbum;
                        _tmpAlbum = _stmt.getText(_cursorIndexOfAlbum);
                        final String _tmpAlbumArtist;
                        // Only the columns read through an isNull check map to null: album artist,
                        // track number, disc number, year, genre, bitrate and the four gain and
                        // peak values. The other columns are read straight into primitives or
                        // strings.
                        if (_stmt.isNull(_cursorIndexOfAlbumArtist)) {
                            _tmpAlbumArtist = null;
                        } else {
                            _tmpAlbumArtist = _stmt.getText(_cursorIndexOfAlbumArtist);
                        }
                        final long _tmpDurationMs;
                        _tmpDurationMs = _stmt.getLong(_cursorIndexOfDurationMs);
                        final Integer _tmpTrackNumber;
                        if (_stmt.isNull(_cursorIndexOfTrackNumber)) {
                            _tmpTrackNumber = null;
                        } else {
                            // The stored value is read as a long and narrowed with an int cast, so
                            // a value outside the int range wraps instead of failing; for example
                            // 4294967297 becomes 1.
                            _tmpTrackNumber = (int) (_stmt.getLong(_cursorIndexOfTrackNumber));
                        }
                        final Integer _tmpDiscNumber;
                        if (_stmt.isNull(_cursorIndexOfDiscNumber)) {
                            _tmpDiscNumber = null;
                        } else {
                            _tmpDiscNumber = (int) (_stmt.getLong(_cursorIndexOfDiscNumber));
                        }
                        final Integer _tmpYear;
                        if (_stmt.isNull(_cursorIndexOfYear)) {
                            _tmpYear = null;
                        } else {
                            _tmpYear = (int) (_stmt.getLong(_cursorIndexOfYear));
                        }
                        final String _tmpGenre;
                        if (_stmt.isNull(_cursorIndexOfGenre)) {
                            _tmpGenre = null;
                        } else {
                            _tmpGenre = _stmt.getText(_cursorIndexOfGenre);
                        }
                        final int _tmpSampleRateHz;
                        // Sample rate and channel count are read without a NULL check into
                        // primitive ints, so the EpisodeDto carries a plain number for them rather
                        // than null.
                        _tmpSampleRateHz = (int) (_stmt.getLong(_cursorIndexOfSampleRateHz));
                        final int _tmpChannelCount;
                        _tmpChannelCount = (int) (_stmt.getLong(_cursorIndexOfChannelCount));
                        final Integer _tmpBitrateBps;
                        if (_stmt.isNull(_cursorIndexOfBitrateBps)) {
                            _tmpBitrateBps = null;
                        } else {
                            _tmpBitrateBps = (int) (_stmt.getLong(_cursorIndexOfBitrateBps));
                        }
                        final String _tmpMimeType;
                        _tmpMimeType = _stmt.getText(_cursorIndexOfMimeType);
                        final long _tmpSizeBytes;
                        _tmpSizeBytes = _stmt.getLong(_cursorIndexOfSizeBytes);
                        final long _tmpDateModified;
                        _tmpDateModified = _stmt.getLong(_cursorIndexOfDateModified);
                        final int _tmpEncoderDelayFrames;
                        _tmpEncoderDelayFrames = (int) (_stmt.getLong(_cursorIndexOfEncoderDelayFrames));
                        final int _tmpEncoderPaddingFrames;
                        _tmpEncoderPaddingFrames = (int) (_stmt.getLong(_cursorIndexOfEncoderPaddingFrames));
                        final Float _tmpRgTrackGainDb;
                        if (_stmt.isNull(_cursorIndexOfRgTrackGainDb)) {
                            _tmpRgTrackGainDb = null;
                        } else {
                            // Gain and peak values are read as doubles and narrowed to float, so
                            // they keep only about seven significant digits; 0.1234567891 becomes
                            // roughly 0.12345679.
                            _tmpRgTrackGainDb = (float) (_stmt.getDouble(_cursorIndexOfRgTrackGainDb));
                        }
                        final Float _tmpRgTrackPeak;
                        if (_stmt.isNull(_cursorIndexOfRgTrackPeak)) {
                            _tmpRgTrackPeak = null;
                        } else {
                            _tmpRgTrackPeak = (float) (_stmt.getDouble(_cursorIndexOfRgTrackPeak));
                        }
                        final Float _tmpRgAlbumGainDb;
                        if (_stmt.isNull(_cursorIndexOfRgAlbumGainDb)) {
                            _tmpRgAlbumGainDb = null;
                        } else {
                            _tmpRgAlbumGainDb = (float) (_stmt.getDouble(_cursorIndexOfRgAlbumGainDb));
                        }
                        final Float _tmpRgAlbumPeak;
                        if (_stmt.isNull(_cursorIndexOfRgAlbumPeak)) {
                            _tmpRgAlbumPeak = null;
                        } else {
                            _tmpRgAlbumPeak = (float) (_stmt.getDouble(_cursorIndexOfRgAlbumPeak));
                        }
                        final int _tmpKind;
                        // The track row's own kind column, unrelated to this object's kind field,
                        // is passed through to EpisodeDto as an int.
                        _tmpKind = (int) (_stmt.getLong(_cursorIndexOfKind));
                        // Arguments follow the order in which the columns were read, from id
                        // through kind. Adding a column means adding a read above and an argument
                        // in the matching constructor position.
                        _item = new EpisodeDto(_tmpId,_tmpContentHash,_tmpUri,_tmpFilePath,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpAlbumArtist,_tmpDurationMs,_tmpTrackNumber,_tmpDiscNumber,_tmpYear,_tmpGenre,_tmpSampleRateHz,_tmpChannelCount,_tmpBitrateBps,_tmpMimeType,_tmpSizeBytes,_tmpDateModified,_tmpEncoderDelayFrames,_tmpEncoderPaddingFrames,_tmpRgTrackGainDb,_tmpRgTrackPeak,_tmpRgAlbumGainDb,_tmpRgAlbumPeak,_tmpKind);
                        _result.add(_item);
                    }
                    // Returning from inside try still runs the finally block, so the statement is
                    // closed after the list is fully built.
                    return _result;
                } finally {
                    // Closing in finally releases the statement on every path, including a failed
                    // column lookup or an exception thrown while mapping a row.
                    _stmt.close();
                }
            }

    /**
     * Reached for kind 13. Looks up one playlist row by id and returns a PlaylistEntity, or null
     * when no row has that id.
     */
    private final Object queryPlaylist(Object obj) throws Exception {
                long playlistId = this.id;
                DelegateEvent db = (DelegateEvent) obj;
                db.getClass();
                final String _sql = "SELECT * FROM playlist WHERE id = ?";
                final SupportStatement _stmt = db.prepare(_sql);
                try {
                    int _argIndex = 1;
                    _stmt.bindLong(_argIndex, playlistId);
                    // The six columns of SELECT * are resolved by name, so a change in the
                    // playlist table's column order does not affect the mapping below.
                    final int _cursorIndexOfId = Preconditions2.getColumnIndexOrThrow(_stmt, "id");
                    final int _cursorIndexOfName = Preconditions2.getColumnIndexOrThrow(_stmt, "name");
                    final int _cursorIndexOfSource = Preconditions2.getColumnIndexOrThrow(_stmt, "source");
                    final int _cursorIndexOfSourceId = Preconditions2.getColumnIndexOrThrow(_stmt, "source_id");
                    final int _cursorIndexOfArtworkUri = Preconditions2.getColumnIndexOrThrow(_stmt, "artwork_uri");
                    final int _cursorIndexOfCreatedAt = Preconditions2.getColumnIndexOrThrow(_stmt, "created_at");
                    final PlaylistEntity _result;
                    // Only the first row is stepped to. If more than one row matched, the rest
                    // would be ignored because step is not called again before close.
                    if (_stmt.step()) {
                        final long _tmpId;
                        _tmpId = _stmt.getLong(_cursorIndexOfId);
                        final String _tmpName;
                        _tmpName = _stmt.getText(_cursorIndexOfName);
                        final String _tmpSource;
                        _tmpSource = _stmt.getText(_cursorIndexOfSource);
                        final String _tmpSourceId;
                        // source_id and artwork_uri are the nullable columns and become null when
                        // empty in the row; name, source and created_at are read without a NULL
                        // check.
                        if (_stmt.isNull(_cursorIndexOfSourceId)) {
                            _tmpSourceId = null;
                        } else {
                            _tmpSourceId = _stmt.getText(_cursorIndexOfSourceId);
                        }
                        final String _tmpArtworkUri;
                        if (_stmt.isNull(_cursorIndexOfArtworkUri)) {
                            _tmpArtworkUri = null;
                        } else {
                            _tmpArtworkUri = _stmt.getText(_cursorIndexOfArtworkUri);
                        }
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
                        _result = new PlaylistEntity(_tmpId,_tmpName,_tmpSource,_tmpSourceId,_tmpArtworkUri,_tmpCreatedAt);
                    } else {
                        // A missing row yields null rather than an exception, so callers must
                        // handle null.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _stmt.close();
                }
            }

    /**
     * Reached for kind 15. Deletes entries of the playlist named by id whose content hash has the
     * shape matched in the SQL but no longer exists in tracks. It then returns whatever
     * DatabaseUtil.getTotalChangedRows reports for db.
     */
    private final Object deleteOrphanedPlaylistTracks(Object obj) throws Exception {
                long playlistId = this.id;
                DelegateEvent db = (DelegateEvent) obj;
                db.getClass();
                // A row is deleted only when all three conditions hold: it belongs to the bound
                // playlist, its content_hash is exactly 36 characters containing at least four
                // hyphens, and no track has that hash. A 36-character hyphenated hash with no
                // tracks row is removed. A 64-character hash without hyphens is kept even if its
                // track is gone.
                final String _sql = "\n        DELETE FROM playlist_track\n        WHERE playlist_id = ?\n          AND length(content_hash) = 36 AND content_hash LIKE '%-%-%-%-%'\n          AND content_hash NOT IN (SELECT content_hash FROM tracks)\n        ";
                final SupportStatement _stmt = db.prepare(_sql);
                try {
                    int _argIndex = 1;
                    _stmt.bindLong(_argIndex, playlistId);
                    // A DELETE produces no result rows, so a single step executes it; the boolean
                    // step returns is ignored.
                    _stmt.step();
                    // The value is read through db after the DELETE has run and before the
                    // statement is closed in finally; it is handed back as the Object result.
                    return DatabaseUtil.getTotalChangedRows(db);
                } finally {
                    _stmt.close();
                }
            }

    /**
     * Reached for kind 16. Returns the tracks row whose id equals id as an EpisodeDto, or null
     * when there is none. The column mapping matches the one queryPlaylistTracks applies to each
     * joined row.
     */
    private final Object findTrackById(Object obj) throws Exception {
                long trackId = this.id;
                DelegateEvent db = (DelegateEvent) obj;
                db.getClass();
                final String _sql = "SELECT * FROM tracks WHERE id = ?";
                final SupportStatement _stmt = db.prepare(_sql);
                try {
                    int _argIndex = 1;
                    _stmt.bindLong(_argIndex, trackId);
                    // Same name-based lookup as in queryPlaylistTracks, but on plain tracks rows
                    // with no join, so every column belongs to the track itself.
                    final int _cursorIndexOfId = Preconditions2.getColumnIndexOrThrow(_stmt, "id");
                    final int _cursorIndexOfContentHash = Preconditions2.getColumnIndexOrThrow(_stmt, "content_hash");
                    final int _cursorIndexOfUri = Preconditions2.getColumnIndexOrThrow(_stmt, "uri");
                    final int _cursorIndexOfFilePath = Preconditions2.getColumnIndexOrThrow(_stmt, "file_path");
                    final int _cursorIndexOfTitle = Preconditions2.getColumnIndexOrThrow(_stmt, "title");
                    final int _cursorIndexOfArtist = Preconditions2.getColumnIndexOrThrow(_stmt, "artist");
                    final int _cursorIndexOfAlbum = Preconditions2.getColumnIndexOrThrow(_stmt, "album");
                    final int _cursorIndexOfAlbumArtist = Preconditions2.getColumnIndexOrThrow(_stmt, "album_artist");
                    final int _cursorIndexOfDurationMs = Preconditions2.getColumnIndexOrThrow(_stmt, "duration_ms");
                    final int _cursorIndexOfTrackNumber = Preconditions2.getColumnIndexOrThrow(_stmt, "track_number");
                    final int _cursorIndexOfDiscNumber = Preconditions2.getColumnIndexOrThrow(_stmt, "disc_number");
                    final int _cursorIndexOfYear = Preconditions2.getColumnIndexOrThrow(_stmt, "year");
                    final int _cursorIndexOfGenre = Preconditions2.getColumnIndexOrThrow(_stmt, "genre");
                    final int _cursorIndexOfSampleRateHz = Preconditions2.getColumnIndexOrThrow(_stmt, "sample_rate_hz");
                    final int _cursorIndexOfChannelCount = Preconditions2.getColumnIndexOrThrow(_stmt, "channel_count");
                    final int _cursorIndexOfBitrateBps = Preconditions2.getColumnIndexOrThrow(_stmt, "bitrate_bps");
                    final int _cursorIndexOfMimeType = Preconditions2.getColumnIndexOrThrow(_stmt, "mime_type");
                    final int _cursorIndexOfSizeBytes = Preconditions2.getColumnIndexOrThrow(_stmt, "size_bytes");
                    final int _cursorIndexOfDateModified = Preconditions2.getColumnIndexOrThrow(_stmt, "date_modified");
                    final int _cursorIndexOfEncoderDelayFrames = Preconditions2.getColumnIndexOrThrow(_stmt, "encoder_delay_frames");
                    final int _cursorIndexOfEncoderPaddingFrames = Preconditions2.getColumnIndexOrThrow(_stmt, "encoder_padding_frames");
                    final int _cursorIndexOfRgTrackGainDb = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_track_gain_db");
                    final int _cursorIndexOfRgTrackPeak = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_track_peak");
                    final int _cursorIndexOfRgAlbumGainDb = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_album_gain_db");
                    final int _cursorIndexOfRgAlbumPeak = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_album_peak");
                    final int _cursorIndexOfKind = Preconditions2.getColumnIndexOrThrow(_stmt, "kind");
                    final EpisodeDto _result;
                    // Steps once. The first row, if any, is mapped; with no row the result is
                    // null. Because the filter is on id, at most that one match is used.
                    if (_stmt.step()) {
                        final long _tmpId;
                        _tmpId = _stmt.getLong(_cursorIndexOfId);
                        final String _tmpContentHash;
                        _tmpContentHash = _stmt.getText(_cursorIndexOfContentHash);
                        final String _tmpUri;
                        _tmpUri = _stmt.getText(_cursorIndexOfUri);
                        final String _tmpFilePath;
                        _tmpFilePath = _stmt.getText(_cursorIndexOfFilePath);
                        final String _tmpTitle;
                        _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
                        final String _tmpArtist;
                        _tmpArtist = _stmt.getText(_cursorIndexOfArtist);
                        final String _tmpAlbum;
                        _tmpAlbum = _stmt.getText(_cursorIndexOfAlbum);
                        final String _tmpAlbumArtist;
                        if (_stmt.isNull(_cursorIndexOfAlbumArtist)) {
                            _tmpAlbumArtist = null;
                        } else {
                            _tmpAlbumArtist = _stmt.getText(_cursorIndexOfAlbumArtist);
                        }
                        final long _tmpDurationMs;
                        _tmpDurationMs = _stmt.getLong(_cursorIndexOfDurationMs);
                        final Integer _tmpTrackNumber;
                        if (_stmt.isNull(_cursorIndexOfTrackNumber)) {
                            _tmpTrackNumber = null;
                        } else {
                            _tmpTrackNumber = (int) (_stmt.getLong(_cursorIndexOfTrackNumber));
                        }
                        final Integer _tmpDiscNumber;
                        if (_stmt.isNull(_cursorIndexOfDiscNumber)) {
                            _tmpDiscNumber = null;
                        } else {
                            _tmpDiscNumber = (int) (_stmt.getLong(_cursorIndexOfDiscNumber));
                        }
                        final Integer _tmpYear;
                        if (_stmt.isNull(_cursorIndexOfYear)) {
                            _tmpYear = null;
                        } else {
                            _tmpYear = (int) (_stmt.getLong(_cursorIndexOfYear));
                        }
                        final String _tmpGenre;
                        if (_stmt.isNull(_cursorIndexOfGenre)) {
                            _tmpGenre = null;
                        } else {
                            _tmpGenre = _stmt.getText(_cursorIndexOfGenre);
                        }
                        final int _tmpSampleRateHz;
                        _tmpSampleRateHz = (int) (_stmt.getLong(_cursorIndexOfSampleRateHz));
                        final int _tmpChannelCount;
                        _tmpChannelCount = (int) (_stmt.getLong(_cursorIndexOfChannelCount));
                        final Integer _tmpBitrateBps;
                        if (_stmt.isNull(_cursorIndexOfBitrateBps)) {
                            _tmpBitrateBps = null;
                        } else {
                            _tmpBitrateBps = (int) (_stmt.getLong(_cursorIndexOfBitrateBps));
                        }
                        final String _tmpMimeType;
                        _tmpMimeType = _stmt.getText(_cursorIndexOfMimeType);
                        final long _tmpSizeBytes;
                        _tmpSizeBytes = _stmt.getLong(_cursorIndexOfSizeBytes);
                        final long _tmpDateModified;
                        _tmpDateModified = _stmt.getLong(_cursorIndexOfDateModified);
                        final int _tmpEncoderDelayFrames;
                        _tmpEncoderDelayFrames = (int) (_stmt.getLong(_cursorIndexOfEncoderDelayFrames));
                        final int _tmpEncoderPaddingFrames;
                        _tmpEncoderPaddingFrames = (int) (_stmt.getLong(_cursorIndexOfEncoderPaddingFrames));
                        final Float _tmpRgTrackGainDb;
                        if (_stmt.isNull(_cursorIndexOfRgTrackGainDb)) {
                            _tmpRgTrackGainDb = null;
                        } else {
                            _tmpRgTrackGainDb = (float) (_stmt.getDouble(_cursorIndexOfRgTrackGainDb));
                        }
                        final Float _tmpRgTrackPeak;
                        if (_stmt.isNull(_cursorIndexOfRgTrackPeak)) {
                            _tmpRgTrackPeak = null;
                        } else {
                            _tmpRgTrackPeak = (float) (_stmt.getDouble(_cursorIndexOfRgTrackPeak));
                        }
                        final Float _tmpRgAlbumGainDb;
                        if (_stmt.isNull(_cursorIndexOfRgAlbumGainDb)) {
                            _tmpRgAlbumGainDb = null;
                        } else {
                            _tmpRgAlbumGainDb = (float) (_stmt.getDouble(_cursorIndexOfRgAlbumGainDb));
                        }
                        final Float _tmpRgAlbumPeak;
                        if (_stmt.isNull(_cursorIndexOfRgAlbumPeak)) {
                            _tmpRgAlbumPeak = null;
                        } else {
                            _tmpRgAlbumPeak = (float) (_stmt.getDouble(_cursorIndexOfRgAlbumPeak));
                        }
                        final int _tmpKind;
                        _tmpKind = (int) (_stmt.getLong(_cursorIndexOfKind));
                        _result = new EpisodeDto(_tmpId,_tmpContentHash,_tmpUri,_tmpFilePath,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpAlbumArtist,_tmpDurationMs,_tmpTrackNumber,_tmpDiscNumber,_tmpYear,_tmpGenre,_tmpSampleRateHz,_tmpChannelCount,_tmpBitrateBps,_tmpMimeType,_tmpSizeBytes,_tmpDateModified,_tmpEncoderDelayFrames,_tmpEncoderPaddingFrames,_tmpRgTrackGainDb,_tmpRgTrackPeak,_tmpRgAlbumGainDb,_tmpRgAlbumPeak,_tmpKind);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _stmt.close();
                }
            }

    /**
     * Reached for kind 17. Issues the same SELECT by track id and builds the EpisodeDto the same
     * way as findTrackById, which kind 16 reaches. The two bodies are separate code, so a change
     * to one does not carry over to the other.
     */
    private final Object findTrackByIdCopy(Object obj) throws Exception {
                long trackId = this.id;
                DelegateEvent db = (DelegateEvent) obj;
                db.getClass();
                final String _sql = "SELECT * FROM tracks WHERE id = ?";
                final SupportStatement _stmt = db.prepare(_sql);
                try {
                    int _argIndex = 1;
                    _stmt.bindLong(_argIndex, trackId);
                    final int _cursorIndexOfId = Preconditions2.getColumnIndexOrThrow(_stmt, "id");
                    final int _cursorIndexOfContentHash = Preconditions2.getColumnIndexOrThrow(_stmt, "content_hash");
                    final int _cursorIndexOfUri = Preconditions2.getColumnIndexOrThrow(_stmt, "uri");
                    final int _cursorIndexOfFilePath = Preconditions2.getColumnIndexOrThrow(_stmt, "file_path");
                    final int _cursorIndexOfTitle = Preconditions2.getColumnIndexOrThrow(_stmt, "title");
                    final int _cursorIndexOfArtist = Preconditions2.getColumnIndexOrThrow(_stmt, "artist");
                    final int _cursorIndexOfAlbum = Preconditions2.getColumnIndexOrThrow(_stmt, "album");
                    final int _cursorIndexOfAlbumArtist = Preconditions2.getColumnIndexOrThrow(_stmt, "album_artist");
                    final int _cursorIndexOfDurationMs = Preconditions2.getColumnIndexOrThrow(_stmt, "duration_ms");
                    final int _cursorIndexOfTrackNumber = Preconditions2.getColumnIndexOrThrow(_stmt, "track_number");
                    final int _cursorIndexOfDiscNumber = Preconditions2.getColumnIndexOrThrow(_stmt, "disc_number");
                    final int _cursorIndexOfYear = Preconditions2.getColumnIndexOrThrow(_stmt, "year");
                    final int _cursorIndexOfGenre = Preconditions2.getColumnIndexOrThrow(_stmt, "genre");
                    final int _cursorIndexOfSampleRateHz = Preconditions2.getColumnIndexOrThrow(_stmt, "sample_rate_hz");
                    final int _cursorIndexOfChannelCount = Preconditions2.getColumnIndexOrThrow(_stmt, "channel_count");
                    final int _cursorIndexOfBitrateBps = Preconditions2.getColumnIndexOrThrow(_stmt, "bitrate_bps");
                    final int _cursorIndexOfMimeType = Preconditions2.getColumnIndexOrThrow(_stmt, "mime_type");
                    final int _cursorIndexOfSizeBytes = Preconditions2.getColumnIndexOrThrow(_stmt, "size_bytes");
                    final int _cursorIndexOfDateModified = Preconditions2.getColumnIndexOrThrow(_stmt, "date_modified");
                    final int _cursorIndexOfEncoderDelayFrames = Preconditions2.getColumnIndexOrThrow(_stmt, "encoder_delay_frames");
                    final int _cursorIndexOfEncoderPaddingFrames = Preconditions2.getColumnIndexOrThrow(_stmt, "encoder_padding_frames");
                    final int _cursorIndexOfRgTrackGainDb = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_track_gain_db");
                    final int _cursorIndexOfRgTrackPeak = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_track_peak");
                    final int _cursorIndexOfRgAlbumGainDb = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_album_gain_db");
                    final int _cursorIndexOfRgAlbumPeak = Preconditions2.getColumnIndexOrThrow(_stmt, "rg_album_peak");
                    final int _cursorIndexOfKind = Preconditions2.getColumnIndexOrThrow(_stmt, "kind");
                    final EpisodeDto _result;
                    // As in findTrackById, a missing row gives a null result rather than an
                    // exception.
                    if (_stmt.step()) {
                        final long _tmpId;
                        _tmpId = _stmt.getLong(_cursorIndexOfId);
                        final String _tmpContentHash;
                        _tmpContentHash = _stmt.getText(_cursorIndexOfContentHash);
                        final String _tmpUri;
                        _tmpUri = _stmt.getText(_cursorIndexOfUri);
                        final String _tmpFilePath;
                        _tmpFilePath = _stmt.getText(_cursorIndexOfFilePath);
                        final String _tmpTitle;
                        _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
                        final String _tmpArtist;
                        _tmpArtist = _stmt.getText(_cursorIndexOfArtist);
                        final String _tmpAlbum;
                        _tmpAlbum = _stmt.getText(_cursorIndexOfAlbum);
                        final String _tmpAlbumArtist;
                        if (_stmt.isNull(_cursorIndexOfAlbumArtist)) {
                            _tmpAlbumArtist = null;
                        } else {
                            _tmpAlbumArtist = _stmt.getText(_cursorIndexOfAlbumArtist);
                        }
                        final long _tmpDurationMs;
                        _tmpDurationMs = _stmt.getLong(_cursorIndexOfDurationMs);
                        final Integer _tmpTrackNumber;
                        if (_stmt.isNull(_cursorIndexOfTrackNumber)) {
                            _tmpTrackNumber = null;
                        } else {
                            _tmpTrackNumber = (int) (_stmt.getLong(_cursorIndexOfTrackNumber));
                        }
                        final Integer _tmpDiscNumber;
                        if (_stmt.isNull(_cursorIndexOfDiscNumber)) {
                            _tmpDiscNumber = null;
                        } else {
                            _tmpDiscNumber = (int) (_stmt.getLong(_cursorIndexOfDiscNumber));
                        }
                        final Integer _tmpYear;
                        if (_stmt.isNull(_cursorIndexOfYear)) {
                            _tmpYear = null;
                        } else {
                            _tmpYear = (int) (_stmt.getLong(_cursorIndexOfYear));
                        }
                        final String _tmpGenre;
                        if (_stmt.isNull(_cursorIndexOfGenre)) {
                            _tmpGenre = null;
                        } else {
                            _tmpGenre = _stmt.getText(_cursorIndexOfGenre);
                        }
                        final int _tmpSampleRateHz;
                        _tmpSampleRateHz = (int) (_stmt.getLong(_cursorIndexOfSampleRateHz));
                        final int _tmpChannelCount;
                        _tmpChannelCount = (int) (_stmt.getLong(_cursorIndexOfChannelCount));
                        final Integer _tmpBitrateBps;
                        if (_stmt.isNull(_cursorIndexOfBitrateBps)) {
                            _tmpBitrateBps = null;
                        } else {
                            _tmpBitrateBps = (int) (_stmt.getLong(_cursorIndexOfBitrateBps));
                        }
                        final String _tmpMimeType;
                        _tmpMimeType = _stmt.getText(_cursorIndexOfMimeType);
                        final long _tmpSizeBytes;
                        _tmpSizeBytes = _stmt.getLong(_cursorIndexOfSizeBytes);
                        final long _tmpDateModified;
                        _tmpDateModified = _stmt.getLong(_cursorIndexOfDateModified);
                        final int _tmpEncoderDelayFrames;
                        _tmpEncoderDelayFrames = (int) (_stmt.getLong(_cursorIndexOfEncoderDelayFrames));
                        final int _tmpEncoderPaddingFrames;
                        _tmpEncoderPaddingFrames = (int) (_stmt.getLong(_cursorIndexOfEncoderPaddingFrames));
                        final Float _tmpRgTrackGainDb;
                        if (_stmt.isNull(_cursorIndexOfRgTrackGainDb)) {
                            _tmpRgTrackGainDb = null;
                        } else {
                            _tmpRgTrackGainDb = (float) (_stmt.getDouble(_cursorIndexOfRgTrackGainDb));
                        }
                        final Float _tmpRgTrackPeak;
                        if (_stmt.isNull(_cursorIndexOfRgTrackPeak)) {
                            _tmpRgTrackPeak = null;
                        } else {
                            _tmpRgTrackPeak = (float) (_stmt.getDouble(_cursorIndexOfRgTrackPeak));
                        }
                        final Float _tmpRgAlbumGainDb;
                        if (_stmt.isNull(_cursorIndexOfRgAlbumGainDb)) {
                            _tmpRgAlbumGainDb = null;
                        } else {
                            _tmpRgAlbumGainDb = (float) (_stmt.getDouble(_cursorIndexOfRgAlbumGainDb));
                        }
                        final Float _tmpRgAlbumPeak;
                        if (_stmt.isNull(_cursorIndexOfRgAlbumPeak)) {
                            _tmpRgAlbumPeak = null;
                        } else {
                            _tmpRgAlbumPeak = (float) (_stmt.getDouble(_cursorIndexOfRgAlbumPeak));
                        }
                        final int _tmpKind;
                        _tmpKind = (int) (_stmt.getLong(_cursorIndexOfKind));
                        _result = new EpisodeDto(_tmpId,_tmpContentHash,_tmpUri,_tmpFilePath,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpAlbumArtist,_tmpDurationMs,_tmpTrackNumber,_tmpDiscNumber,_tmpYear,_tmpGenre,_tmpSampleRateHz,_tmpChannelCount,_tmpBitrateBps,_tmpMimeType,_tmpSizeBytes,_tmpDateModified,_tmpEncoderDelayFrames,_tmpEncoderPaddingFrames,_tmpRgTrackGainDb,_tmpRgTrackPeak,_tmpRgAlbumGainDb,_tmpRgAlbumPeak,_tmpKind);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _stmt.close();
                }
            }

    /**
     * Reached for kind 18. Paints, in the colour held by id, a filled rounded bar at the top
     * centre, a half-oval stroke, a short vertical stem and a horizontal base line, all
     * proportional to the scope size, and returns Unit. For a 100 by 200 scope the bar is 38 by
     * 112 at (31, 0) and the stroke width is 10. The stem runs from y 148 to 188 at x 50, and the
     * base from x 32 to 68 at y 190.
     */
    private final Object renderPattern(Object obj) {
                DrawScope2 drawScope = (DrawScope2) obj;
                drawScope.getClass();
                // The scope size is a long packing two float bit patterns: the high 32 bits hold
                // the width and the low 32 bits the height. Shifting right by 32 or masking with
                // 4294967295 isolates each half, and intBitsToFloat turns the bits back into
                // floats.
                float x = Float.intBitsToFloat((int) (drawScope.getSize() >> 32));
                float y = Float.intBitsToFloat((int) (drawScope.getSize() & 4294967295L));
                // Packs the bar size the same way: the width's raw bits go into the high half and
                // the height's bits, masked to 32 bits, into the low half. The mask is needed
                // because a negative int bit pattern would otherwise sign-extend over the high
                // half.
                long Size = (long) Float.floatToRawIntBits(0.38f * x) << 32 | (Float.floatToRawIntBits(0.56f * y) & 4294967295L);
                int sizeWidthBits = (int) (Size >> 32);
                // Centres the bar horizontally: the left edge is half the leftover width, reusing
                // the width bits already packed into Size. The top edge is 0, so the bar touches
                // the top of the scope.
                long TopLeft = (long) Float.floatToRawIntBits((x - Float.intBitsToFloat(sizeWidthBits)) / 2.0f) << 32 | (Float.floatToRawIntBits(0.0f) & 4294967295L);
                // A radius of half the bar width on both axes rounds the short ends fully; with a
                // width of 38 the radius is 19 in x and in y.
                float radius = Float.intBitsToFloat(sizeWidthBits) / 2.0f;
                long CornerRadius = (long) Float.floatToRawIntBits(radius) << 32 | (Float.floatToRawIntBits(radius) & 4294967295L);
                long color = this.id;
                // Drawn first, so the arc and lines drawn afterwards paint over it where they
                // overlap.
                DrawScope2.drawRoundRect(drawScope, color, TopLeft, Size, CornerRadius, null, 240);
                // Stroke width scales with the width only, 10 percent of x, and is shared by the
                // arc and both lines so they share one thickness.
                float strokeWidth = x * 0.1f;
                // The arc's bounding box starts at 17 percent of the width and 20 percent of the
                // height and spans 66 by 54 percent. It is horizontally centred (17 + 66 + 17 =
                // 100) and sweeps 180 degrees from a start angle of 0, half of the oval.
                drawScope.drawArc(color, 0.0f, 180.0f, (long) Float.floatToRawIntBits(0.17f * x) << 32 | (Float.floatToRawIntBits(0.2f * y) & 4294967295L), (long) Float.floatToRawIntBits(0.66f * x) << 32 | (Float.floatToRawIntBits(0.54f * y) & 4294967295L), new Stroke(strokeWidth, 0.0f, 1, 0, 26));
                float centerX = x / 2.0f;
                // Both endpoints share x = width / 2, so this is a vertical line from 74 to 94
                // percent of the height. It starts exactly where the arc's bounding box ends, at
                // 20 + 54 = 74 percent.
                DrawScope2.drawLine(drawScope, color, (long) Float.floatToRawIntBits(centerX) << 32 | (Float.floatToRawIntBits(0.74f * y) & 4294967295L), (long) Float.floatToRawIntBits(centerX) << 32 | (Float.floatToRawIntBits(0.94f * y) & 4294967295L), strokeWidth, 1, 480);
                float baseY = y * 0.95f;
                // A horizontal line at 95 percent of the height, from 32 to 68 percent of the
                // width, symmetric about the centre and just below the stem's end at 94 percent.
                DrawScope2.drawLine(drawScope, color, (long) Float.floatToRawIntBits(x * 0.32f) << 32 | (Float.floatToRawIntBits(baseY) & 4294967295L), (long) Float.floatToRawIntBits(x * 0.68f) << 32 | (Float.floatToRawIntBits(baseY) & 4294967295L), strokeWidth, 1, 480);
                return Unit.INSTANCE;
    }

    /**
     * Runs the action selected by kind on obj, whose required type depends on the branch. The SQL
     * branches need a DelegateEvent, drawing needs a DrawScope2, kind 2 a PointerInputHandler2 and
     * kind 7 a MessageBuilder; a wrong type throws ClassCastException, which is rethrown as is.
     * Database branches return a list, a row object or null, a number, or Unit. Drawing and
     * builder branches return Unit, and kind 2 returns what drawWithContent returns.
     */
    @Override
    public final Object invoke(Object obj) {
        // Wrapping the whole switch lets checked exceptions from the private helpers, which
        // declare throws Exception, leave invoke even though Function1.invoke declares none.
        try {
            // Both fields are read into locals once; each branch then uses value, or this.id
            // directly, as its key, bound or colour.
            byte kind=this.kind;
            long value = this.id;
            switch (kind) {
                case 0:
                    DelegateEvent db = (DelegateEvent) obj;
                    // The same getClass call opens each DelegateEvent and DrawScope2 branch, so a
                    // null argument fails with a NullPointerException before any branch-specific
                    // work.
                    db.getClass();
                    // Selects track fields joined with their analysis row by content_hash. It
                    // keeps only rows whose analysis schema_version is at least the first bound
                    // value, whose track id equals the second and whose track kind is 0. A track
                    // with no analysis row, an older analysis or another kind gives no row, and
                    // the branch returns null.
                    final String _sql = "\n        SELECT t.id, t.title, t.artist, t.file_path, t.duration_ms, t.sample_rate_hz,\n               a.source_sample_rate_hz,\n               a.bpm, a.beat_confidence, a.downbeat_confidence, a.downbeats_blob,\n               a.key_tonic, a.key_mode, a.key_confidence,\n               a.integrated_lufs, a.true_peak_dbtp, a.mix_in_frames, a.mix_out_frames,\n               a.first_audible_frames, a.last_audible_frames\n        FROM tracks t\n        JOIN analysis a ON a.content_hash = t.content_hash\n        WHERE a.schema_version >= ? AND t.id = ? AND t.kind = 0\n        ";
                    final SupportStatement _stmt = db.prepare(_sql);
                    try {
                        int _argIndex = 1;
                        // The schema version threshold is fixed at 6 here rather than taken from
                        // id; id goes to the second placeholder.
                        _stmt.bindLong(_argIndex, 6L);
                        _argIndex = 2;
                        _stmt.bindLong(_argIndex, value);
                        // These indexes are positional, matching the SELECT list from t.id at 0 to
                        // a.last_audible_frames at 19, because the query names its columns
                        // explicitly. Reordering or inserting a column in the SQL requires
                        // shifting these constants.
                        final int _cursorIndexOfId = 0;
                        final int _cursorIndexOfTitle = 1;
                        final int _cursorIndexOfArtist = 2;
                        final int _cursorIndexOfFilePath = 3;
                        final int _cursorIndexOfDurationMs = 4;
                        final int _cursorIndexOfSampleRateHz = 5;
                        final int _cursorIndexOfSourceSampleRateHz = 6;
                        final int _cursorIndexOfBpm = 7;
                        final int _cursorIndexOfBeatConfidence = 8;
                        final int _cursorIndexOfDownbeatConfidence = 9;
                        final int _cursorIndexOfDownbeatsBlob = 10;
                        final int _cursorIndexOfKeyTonic = 11;
                        final int _cursorIndexOfKeyMode = 12;
                        final int _cursorIndexOfKeyConfidence = 13;
                        final int _cursorIndexOfIntegratedLufs = 14;
                        final int _cursorIndexOfTruePeakDbtp = 15;
                        final int _cursorIndexOfMixInFrames = 16;
                        final int _cursorIndexOfMixOutFrames = 17;
                        final int _cursorIndexOfFirstAudibleFrames = 18;
                        final int _cursorIndexOfLastAudibleFrames = 19;
                        final TrackRow _result;
                        // Only the first matching row is mapped.
                        if (_stmt.step()) {
                            final long _tmpId;
                            _tmpId = _stmt.getLong(_cursorIndexOfId);
                            final String _tmpTitle;
                            _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
                            final String _tmpArtist;
                            _tmpArtist = _stmt.getText(_cursorIndexOfArtist);
                            final String _tmpFilePath;
                            _tmpFilePath = _stmt.getText(_cursorIndexOfFilePath);
                            final long _tmpDurationMs;
                            _tmpDurationMs = _stmt.getLong(_cursorIndexOfDurationMs);
                            final int _tmpSampleRateHz;
                            _tmpSampleRateHz = (int) (_stmt.getLong(_cursorIndexOfSampleRateHz));
                            final Integer _tmpSourceSampleRateHz;
                            // Title, artist, file path, duration and sample rate are read without
                            // NULL checks. Every analysis column from the source sample rate
                            // onward may be NULL and then becomes null.
                            if (_stmt.isNull(_cursorIndexOfSourceSampleRateHz)) {
                                _tmpSourceSampleRateHz = null;
                            } else {
                                _tmpSourceSampleRateHz = (int) (_stmt.getLong(_cursorIndexOfSourceSampleRateHz));
                            }
                            final Float _tmpBpm;
                            if (_stmt.isNull(_cursorIndexOfBpm)) {
                                _tmpBpm = null;
                            } else {
                                _tmpBpm = (float) (_stmt.getDouble(_cursorIndexOfBpm));
                            }
                            final Float _tmpBeatConfidence;
                            if (_stmt.isNull(_cursorIndexOfBeatConfidence)) {
                                _tmpBeatConfidence = null;
                            } else {
                                _tmpBeatConfidence = (float) (_stmt.getDouble(_cursorIndexOfBeatConfidence));
                            }
                            final Float _tmpDownbeatConfidence;
                            if (_stmt.isNull(_cursorIndexOfDownbeatConfidence)) {
                                _tmpDownbeatConfidence = null;
                            } else {
                                _tmpDownbeatConfidence = (float) (_stmt.getDouble(_cursorIndexOfDownbeatConfidence));
                            }
                            final byte[] _tmpDownbeatsBlob;
                            if (_stmt.isNull(_cursorIndexOfDownbeatsBlob)) {
                                _tmpDownbeatsBlob = null;
                            } else {
                                // The downbeats blob is kept as the raw byte array from the
                                // statement, or null; it is not parsed here.
                                _tmpDownbeatsBlob = _stmt.getBlob(_cursorIndexOfDownbeatsBlob);
                            }
                            final Integer _tmpKeyTonic;
                            if (_stmt.isNull(_cursorIndexOfKeyTonic)) {
                                _tmpKeyTonic = null;
                            } else {
                                _tmpKeyTonic = (int) (_stmt.getLong(_cursorIndexOfKeyTonic));
                            }
                            final Integer _tmpKeyMode;
                            if (_stmt.isNull(_cursorIndexOfKeyMode)) {
                                _tmpKeyMode = null;
                            } else {
                                _tmpKeyMode = (int) (_stmt.getLong(_cursorIndexOfKeyMode));
                            }
                            final Float _tmpKeyConfidence;
                            if (_stmt.isNull(_cursorIndexOfKeyConfidence)) {
                                _tmpKeyConfidence = null;
                            } else {
                                _tmpKeyConfidence = (float) (_stmt.getDouble(_cursorIndexOfKeyConfidence));
                            }
                            final Float _tmpIntegratedLufs;
                            if (_stmt.isNull(_cursorIndexOfIntegratedLufs)) {
                                _tmpIntegratedLufs = null;
                            } else {
                                _tmpIntegratedLufs = (float) (_stmt.getDouble(_cursorIndexOfIntegratedLufs));
                            }
                            final Float _tmpTruePeakDbtp;
                            if (_stmt.isNull(_cursorIndexOfTruePeakDbtp)) {
                                _tmpTruePeakDbtp = null;
                            } else {
                                _tmpTruePeakDbtp = (float) (_stmt.getDouble(_cursorIndexOfTruePeakDbtp));
                            }
                            // Frame positions stay Long rather than being narrowed to int, so
                            // large frame counts keep their full range.
                            final Long _tmpMixInFrames;
                            if (_stmt.isNull(_cursorIndexOfMixInFrames)) {
                                _tmpMixInFrames = null;
                            } else {
                                _tmpMixInFrames = _stmt.getLong(_cursorIndexOfMixInFrames);
                            }
                            final Long _tmpMixOutFrames;
                            if (_stmt.isNull(_cursorIndexOfMixOutFrames)) {
                                _tmpMixOutFrames = null;
                            } else {
                                _tmpMixOutFrames = _stmt.getLong(_cursorIndexOfMixOutFrames);
                            }
                            final Long _tmpFirstAudibleFrames;
                            if (_stmt.isNull(_cursorIndexOfFirstAudibleFrames)) {
                                _tmpFirstAudibleFrames = null;
                            } else {
                                _tmpFirstAudibleFrames = _stmt.getLong(_cursorIndexOfFirstAudibleFrames);
                            }
                            final Long _tmpLastAudibleFrames;
                            if (_stmt.isNull(_cursorIndexOfLastAudibleFrames)) {
                                _tmpLastAudibleFrames = null;
                            } else {
                                _tmpLastAudibleFrames = _stmt.getLong(_cursorIndexOfLastAudibleFrames);
                            }
                            // The constructor takes the true peak last, after the four frame
                            // values, although it is column 15 in the SELECT. Keep this argument
                            // order in mind when changing the mapping.
                            _result = new TrackRow(_tmpId,_tmpTitle,_tmpArtist,_tmpFilePath,_tmpDurationMs,_tmpSampleRateHz,_tmpSourceSampleRateHz,_tmpBpm,_tmpBeatConfidence,_tmpDownbeatConfidence,_tmpDownbeatsBlob,_tmpKeyTonic,_tmpKeyMode,_tmpKeyConfidence,_tmpIntegratedLufs,_tmpMixInFrames,_tmpMixOutFrames,_tmpFirstAudibleFrames,_tmpLastAudibleFrames,_tmpTruePeakDbtp);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        _stmt.close();
                    }
                // Case 0 returns from inside its try on every path, so control never falls through
                // into case 1 despite the missing break.
                case 1:
                    DelegateEvent db2 = (DelegateEvent) obj;
                    db2.getClass();
                    // Kind 1 returns just the file path for the track id as a String. It returns
                    // null both when no track has that id and when its file_path is NULL, and the
                    // result cannot tell these cases apart.
                    final String _sql2 = "SELECT file_path FROM tracks WHERE id = ?";
                    final SupportStatement _stmt2 = db2.prepare(_sql2);
                    try {
                        int _argIndex2 = 1;
                        _stmt2.bindLong(_argIndex2, value);
                        final String _result2;
                        if (_stmt2.step()) {
                            final String _tmp2;
                            // The single selected column is at index 0, so it is read positionally
                            // without a name lookup.
                            if (_stmt2.isNull(0)) {
                                _tmp2 = null;
                            } else {
                                _tmp2 = _stmt2.getText(0);
                            }
                            _result2 = _tmp2;
                        } else {
                            _result2 = null;
                        }
                        return _result2;
                    } finally {
                        _stmt2.close();
                    }
                case 2:
                    PointerInputHandler2 hoisted = (PointerInputHandler2) obj;
                    // Takes half the width held in the high 32 bits of hoisted.cacheParams' size.
                    // The value goes to ArrayUtil.createImage and is also captured by the
                    // HandleImageDrawer; for a size 48 wide it is 24.
                    final float RectangleShape = Float.intBitsToFloat((int) (hoisted.cacheParams.getSize() >> 32)) / 2.0f;
                    final LayoutSpec density = ArrayUtil.createImage(hoisted, RectangleShape);
                    // The tint filter is built from id together with the constant 5 and handed to
                    // the drawer. This branch returns the result of drawWithContent rather than
                    // Unit.
                    final TintColorFilter hoisted2 = new TintColorFilter(value, 5);
                    return hoisted.drawWithContent(new HandleImageDrawer(RectangleShape, density, hoisted2));
                case 3:
                    DrawScope2 drawScope2 = (DrawScope2) obj;
                    drawScope2.getClass();
                    // Kind 3 strokes two horizontal lines and an outlined rounded rectangle. The
                    // line width is 10 percent of the value PackedFloats.minDimension returns for
                    // the scope size and is reused as the rectangle's corner radius and stroke.
                    float lineWidth = PackedFloats.minDimension(drawScope2.getSize()) * 0.1f;
                    // The long horizontal line runs at 20 percent of the height, from 10 to 90
                    // percent of the width. Each endpoint packs the x bits high and the masked y
                    // bits low.
                    long Offset4 = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.1f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() & 4294967295L)) * 0.2f) & 4294967295L);
                    long Offset5 = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.9f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() & 4294967295L)) * 0.2f) & 4294967295L);
                    DrawScope2.drawLine(drawScope2, value, Offset4, Offset5, lineWidth, 1, 480);
                    // A shorter line above it, at 6 percent of the height, spans 38 to 62 percent
                    // of the width and is centred like the first.
                    long Offset6 = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.38f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() & 4294967295L)) * 0.06f) & 4294967295L);
                    long Offset7 = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.62f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() & 4294967295L)) * 0.06f) & 4294967295L);
                    DrawScope2.drawLine(drawScope2, value, Offset6, Offset7, lineWidth, 1, 480);
                    long Offset8 = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.2f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() & 4294967295L)) * 0.28f) & 4294967295L);
                    // The box starts at (20 percent, 28 percent) and is 60 by 66 percent, so it
                    // ends at 80 percent of the width and 94 percent of the height; for 100 by 100
                    // that is (20, 28) to (80, 94). It passes a Stroke where the other round
                    // rectangles here pass null.
                    DrawScope2.drawRoundRect(drawScope2, value, Offset8, (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.6f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.getSize() & 4294967295L)) * 0.66f) & 4294967295L), (long) Float.floatToRawIntBits(lineWidth) << 32 | (Float.floatToRawIntBits(lineWidth) & 4294967295L), new Stroke(lineWidth, 0.0f, 0, 0, 30), 224);
                    return Unit.INSTANCE;
                case 4:
                    DrawScope2 drawScope3 = (DrawScope2) obj;
                    drawScope3.getClass();
                    // Kind 4 draws the same bar, half-oval arc and stem as renderPattern with the
                    // same proportions, but without the horizontal base line. The two are separate
                    // code, so a proportion changed in one place is not changed in the other.
                    float x = Float.intBitsToFloat((int) (drawScope3.getSize() >> 32));
                    float y = Float.intBitsToFloat((int) (drawScope3.getSize() & 4294967295L));
                    float width = x * 0.1f;
                    long Size = (long) Float.floatToRawIntBits(x * 0.38f) << 32 | (Float.floatToRawIntBits(0.56f * y) & 4294967295L);
                    long TopLeft = (long) Float.floatToRawIntBits((x - Float.intBitsToFloat((int) (Size >> 32))) / 2.0f) << 32 | (Float.floatToRawIntBits(0.0f) & 4294967295L);
                    long CornerRadius2 = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (Size >> 32)) / 2.0f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (Size >> 32)) / 2.0f) & 4294967295L);
                    // The bar has a corner radius of half its width. For a 100 by 200 scope it is
                    // 38 by 112 at (31, 0) with radius 19, as in renderPattern.
                    DrawScope2.drawRoundRect(drawScope3, value, TopLeft, Size, CornerRadius2, null, 240);
                    long Offset9 = (long) Float.floatToRawIntBits(x * 0.17f) << 32 | (Float.floatToRawIntBits(y * 0.2f) & 4294967295L);
                    // The arc and the stem below it share width, 10 percent of x, as their stroke
                    // width.
                    drawScope3.drawArc(value, 0.0f, 180.0f, Offset9, (long) Float.floatToRawIntBits(x * 0.66f) << 32 | (Float.floatToRawIntBits(0.54f * y) & 4294967295L), new Stroke(width, 0.0f, 1, 0, 26));
                    long Offset10 = (long) Float.floatToRawIntBits(x / 2.0f) << 32 | (Float.floatToRawIntBits(0.74f * y) & 4294967295L);
                    DrawScope2.drawLine(drawScope3, value, Offset10, (long) Float.floatToRawIntBits(x / 2.0f) << 32 | (Float.floatToRawIntBits(y * 0.94f) & 4294967295L), width, 1, 480);
                    return Unit.INSTANCE;
                case 5:
                    DrawScope2 drawScope4 = (DrawScope2) obj;
                    drawScope4.getClass();
                    // Kind 5: the border width is 9 percent of PackedFloats.minDimension of the
                    // size. It serves as the rectangle's left inset and as the stroke width of
                    // both shapes.
                    float borderWidth = PackedFloats.minDimension(drawScope4.getSize()) * 0.09f;
                    long Offset11 = (long) Float.floatToRawIntBits(borderWidth) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope4.getSize() & 4294967295L)) * 0.15f) & 4294967295L);
                    // The rectangle width is the full width less two border widths, so the left
                    // and right insets are equal. Its height is 70 percent, from 15 to 85 percent
                    // of the height. With a border width of 9 on a 100 by 100 scope, the origin is
                    // (9, 15) and the size 82 by 70.
                    long Size2 = (long) Float.floatToRawIntBits((Float.intBitsToFloat((int) (drawScope4.getSize() >> 32)) - 2.0f * borderWidth)) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope4.getSize() & 4294967295L)) * 0.7f) & 4294967295L);
                    // Both corner radii are 12 percent of the width; the vertical radius is also
                    // taken from x, not from the height.
                    long CornerRadius3 = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope4.getSize() >> 32)) * 0.12f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope4.getSize() >> 32)) * 0.12f) & 4294967295L);
                    DrawScope2.drawRoundRect(drawScope4, value, Offset11, Size2, CornerRadius3, new Stroke(borderWidth, 0.0f, 0, 0, 30), 224);
                    // The circle radius is 14 percent of the width and the circle is centred in
                    // the scope. For a 100 by 100 scope it is radius 14 around (50, 50), inside
                    // the rectangle.
                    float circleRadius = Float.intBitsToFloat((int) (drawScope4.getSize() >> 32)) * 0.14f;
                    long Center = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope4.getSize() >> 32)) / 2.0f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope4.getSize() & 4294967295L)) / 2.0f) & 4294967295L);
                    DrawScope2.drawCircle(drawScope4, value, circleRadius, Center, new Stroke(borderWidth, 0.0f, 0, 0, 30), 104);
                    return Unit.INSTANCE;
                case 6:
                    DrawScope2 drawScope5 = (DrawScope2) obj;
                    drawScope5.getClass();
                    // Kind 6 draws a plus sign from two full-length lines crossing at the centre,
                    // each 12 percent of PackedFloats.minDimension of the size thick.
                    float crossWidth = PackedFloats.minDimension(drawScope5.getSize()) * 0.12f;
                    long Offset12 = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope5.getSize() >> 32)) / 2.0f) << 32 | (Float.floatToRawIntBits(0.0f) & 4294967295L);
                    long Offset13 = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope5.getSize() >> 32)) / 2.0f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope5.getSize() & 4294967295L))) & 4294967295L);
                    // The vertical stroke runs at x = width / 2 from y 0 to the full height; for a
                    // 40 by 60 scope it goes from (20, 0) to (20, 60).
                    DrawScope2.drawLine(drawScope5, value, Offset12, Offset13, crossWidth, 1, 480);
                    long Offset14 = (long) Float.floatToRawIntBits(0.0f) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope5.getSize() & 4294967295L)) / 2.0f) & 4294967295L);
                    // The horizontal stroke runs at y = height / 2 from x 0 to the full width; for
                    // 40 by 60 it goes from (0, 30) to (40, 30).
                    DrawScope2.drawLine(drawScope5, value, Offset14, (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope5.getSize() >> 32))) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope5.getSize() & 4294967295L)) / 2.0f) & 4294967295L), crossWidth, 1, 480);
                    return Unit.INSTANCE;
                case 7:
                    MessageBuilder builder = (MessageBuilder) obj;
                    // Kind 7 writes one entry into the builder under HandleSemantics.infoKey: a
                    // HandleInfo with type Cursor, anchor Middle, visible set to true and id as
                    // its position. The constructor order is type, position, anchor, visible.
                    MessageKey key = HandleSemantics.infoKey;
                    HandleType horizontal = HandleType.Cursor;
                    HandleAnchor vertical = HandleAnchor.Middle;
                    final long position = this.id;
                    final boolean visible = true;
                    final HandleInfo handleInfo = new HandleInfo(horizontal, position, vertical, visible);
                    builder.set(key, handleInfo);
                    return Unit.INSTANCE;
                case 8:
                    DelegateEvent db3 = (DelegateEvent) obj;
                    db3.getClass();
                    // Kind 8 deletes the enrichment_queue row whose id equals id. A missing id
                    // deletes nothing and is not reported; the branch returns Unit either way,
                    // unlike kind 15, which returns DatabaseUtil's result.
                    final String _sql3 = "DELETE FROM enrichment_queue WHERE id = ?";
                    final SupportStatement _stmt3 = db3.prepare(_sql3);
                    try {
                        int _argIndex3 = 1;
                        _stmt3.bindLong(_argIndex3, value);
                        // One step executes the DELETE; its boolean result is discarded.
                        _stmt3.step();
                    } finally {
                        _stmt3.close();
                    }
                    return Unit.INSTANCE;
                case 9:
                    DrawScope2 drawScope6 = (DrawScope2) obj;
                    drawScope6.getClass();
                    // Kind 9 draws a group of shapes inside a -40 degree rotation about the scope
                    // centre. All use the colour from id except the last two, shaded parts. Sizes
                    // come from x2 and y2, and x3 is the horizontal centre on which every shape is
                    // centred before rotation.
                    final long color = this.id;
                    final float x2 = Float.intBitsToFloat((int) (drawScope6.getSize() >> 32));
                    final float y2 = Float.intBitsToFloat((int) (drawScope6.getSize() & 4294967295L));
                    final float x3 = x2 / 2.0f;
                    final long pivot = drawScope6.getCenter();
                    final SessionConnector session = drawScope6.getDrawContext();
                    // The draw context size is captured before any transform so it can be passed,
                    // together with the session, to Strings.restoreTransform in finally.
                    final long previousSize = session.getSize();
                    // The canvas is saved before the rotation is applied. The finally block calls
                    // Strings.restoreTransform with the session and the saved size on every exit,
                    // including a draw call that throws.
                    session.getCanvas().save();
                    try {
                        // Everything below is drawn tilted by -40 degrees around the center.
                        ((LayerRef)session.transform).rotate(pivot, -40.0f);
                        // For a 100 by 100 scope (x3 = 50), the top cap is 15 by 12 at (42.5, 4)
                        // with corner radius 4. The shaft below it is 9 by 44 at (45.5, 12) with
                        // radius 3, so it starts inside the cap, which ends at y 16, and the two
                        // overlap.
                        final long Offset15 = (long) Float.floatToRawIntBits(x3 - (x2 * 0.075f)) << 32 | (Float.floatToRawIntBits(0.04f * y2) & 4294967295L);
                        final long Size3 = (long) Float.floatToRawIntBits(x2 * 0.15f) << 32 | (Float.floatToRawIntBits(0.12f * y2) & 4294967295L);
                        DrawScope2.drawRoundRect(drawScope6, color, Offset15, Size3, (long) Float.floatToRawIntBits(0.04f * x2) << 32 | (Float.floatToRawIntBits(0.04f * x2) & 4294967295L), null, 240);
                        final long Offset16 = (long) Float.floatToRawIntBits(x3 - (x2 * 0.045f)) << 32 | (Float.floatToRawIntBits(0.12f * y2) & 4294967295L);
                        final long Size4 = (long) Float.floatToRawIntBits(x2 * 0.09f) << 32 | (Float.floatToRawIntBits(0.44f * y2) & 4294967295L);
                        DrawScope2.drawRoundRect(drawScope6, color, Offset16, Size4, (long) Float.floatToRawIntBits(0.03f * x2) << 32 | (Float.floatToRawIntBits(0.03f * x2) & 4294967295L), null, 240);
                        // Two filled circles are centred at 60 and 76 percent of the height, with
                        // radii of 17 and 21 percent of the width. For 100 by 100 they span y 43
                        // to 77 and 55 to 97 and overlap into one body. The shaft's bottom at y 56
                        // lies inside the upper circle.
                        DrawScope2.drawCircle(drawScope6, color, 0.17f * x2, (long) Float.floatToRawIntBits(x3) << 32 | (Float.floatToRawIntBits(0.6f * y2) & 4294967295L), null, 120);
                        DrawScope2.drawCircle(drawScope6, color, 0.21f * x2, (long) Float.floatToRawIntBits(x3) << 32 | (Float.floatToRawIntBits(0.76f * y2) & 4294967295L), null, 120);
                        // ColorUtil.presetColor replaces id as the colour for the last two shapes.
                        // They are drawn after the body, so they paint over it.
                        final long shadeColor = ColorUtil.presetColor;
                        // A small circle with a radius of 6.5 percent of the width, at 64 percent
                        // of the height, inside the upper body circle; for 100 by 100 it covers y
                        // 57.5 to 70.5.
                        DrawScope2.drawCircle(drawScope6, shadeColor, 0.065f * x2, (long) Float.floatToRawIntBits(x3) << 32 | (Float.floatToRawIntBits(0.64f * y2) & 4294967295L), null, 56);
                        final long Offset17 = (long) Float.floatToRawIntBits(x3 - (x2 * 0.08f)) << 32 | (Float.floatToRawIntBits(0.8f * y2) & 4294967295L);
                        final long Size5 = (long) Float.floatToRawIntBits(0.16f * x2) << 32 | (Float.floatToRawIntBits(0.035f * y2) & 4294967295L);
                        // A 16 by 3.5 percent strip at (x3 minus 8 percent, 80 percent), so 42 to
                        // 58 across and 80 to 83.5 down for 100 by 100. The corner radius 0L packs
                        // zero bits into both halves, giving square corners.
                        DrawScope2.drawRoundRect(drawScope6, shadeColor, Offset17, Size5, 0L, null, 120);
                    } finally {
                        // Runs on every exit from the try, so Strings.restoreTransform is reached
                        // even if one of the draw calls above fails.
                        Strings.restoreTransform(session, previousSize);
                    }
                    return Unit.INSTANCE;
                case 10:
                    DelegateEvent db4 = (DelegateEvent) obj;
                    db4.getClass();
                    // Kind 10 lists the content hashes of the playlist named by id in position
                    // order without joining tracks. Entries whose track no longer exists are still
                    // included, and repeated hashes stay repeated.
                    final String _sql4 = "SELECT content_hash FROM playlist_track WHERE playlist_id = ? ORDER BY position ASC";
                    final SupportStatement _stmt4 = db4.prepare(_sql4);
                    try {
                        int _argIndex4 = 1;
                        _stmt4.bindLong(_argIndex4, value);
                        final ArrayList<String> _result3 = new ArrayList<String>();
                        while (_stmt4.step()) {
                            final String _item2;
                            // Read from column 0 without a NULL check; an empty playlist returns
                            // an empty list.
                            _item2 = _stmt4.getText(0);
                            _result3.add(_item2);
                        }
                        return _result3;
                    } finally {
                        _stmt4.close();
                    }
                case 11:
                    return queryPlaylistTracks(obj);
                case 12:
                    DelegateEvent db5 = (DelegateEvent) obj;
                    db5.getClass();
                    // Kind 12 returns the largest position in the playlist, or -1 when it has no
                    // entries, because MAX over no rows is NULL and COALESCE replaces it. For
                    // positions 0, 1 and 2 the result is 2; for an empty playlist it is -1.
                    final String _sql5 = "SELECT COALESCE(MAX(position), -1) FROM playlist_track WHERE playlist_id = ?";
                    final SupportStatement _stmt5 = db5.prepare(_sql5);
                    try {
                        int _argIndex5 = 1;
                        _stmt5.bindLong(_argIndex5, value);
                        final int _result5;
                        // An aggregate SELECT without GROUP BY yields one row, so the value read
                        // here is the COALESCE result; the long is narrowed to int and boxed as
                        // the Object result.
                        if (_stmt5.step()) {
                            _result5 = (int) (_stmt5.getLong(0));
                        } else {
                            _result5 = 0;
                        }
                        return _result5;
                    } finally {
                        _stmt5.close();
                    }
                case 13:
                    return queryPlaylist(obj);
                case 14:
                    DelegateEvent db6 = (DelegateEvent) obj;
                    db6.getClass();
                    // Kind 14 returns the same hashes as kind 10 but has no ORDER BY. The list
                    // order is whatever the database produces and is not guaranteed to follow
                    // position.
                    final String _sql6 = "SELECT content_hash FROM playlist_track WHERE playlist_id = ?";
                    final SupportStatement _stmt6 = db6.prepare(_sql6);
                    try {
                        int _argIndex6 = 1;
                        _stmt6.bindLong(_argIndex6, value);
                        final ArrayList<String> _result6 = new ArrayList<String>();
                        while (_stmt6.step()) {
                            final String _item3;
                            _item3 = _stmt6.getText(0);
                            _result6.add(_item3);
                        }
                        return _result6;
                    } finally {
                        _stmt6.close();
                    }
                case 15:
                    return deleteOrphanedPlaylistTracks(obj);
                case 16:
                    return findTrackById(obj);
                case 17:
                    return findTrackByIdCopy(obj);
                case 18:
                    return renderPattern(obj);
                default:
                    DelegateEvent db7 = (DelegateEvent) obj;
                    db7.getClass();
                    // Reached for any kind not handled above, including negative bytes. Returns
                    // workspec rows whose last_enqueue_time is at least id and whose state is 2, 3
                    // or 5, newest enqueue time first, as WorkRequest objects. When nothing
                    // matches, the list is empty.
                    final String _sql7 = "SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC";
                    final SupportStatement _stmt7 = db7.prepare(_sql7);
                    try {
                        int _argIndex7 = 1;
                        _stmt7.bindLong(_argIndex7, value);
                        // Columns are resolved by name because of SELECT *. Every index is looked
                        // up before the first step, so the loop only reads values.
                        final int _cursorIndexOfId2 = Preconditions2.getColumnIndexOrThrow(_stmt7, "id");
                        final int _cursorIndexOfState = Preconditions2.getColumnIndexOrThrow(_stmt7, "state");
                        final int _cursorIndexOfWorkerClassName = Preconditions2.getColumnIndexOrThrow(_stmt7, "worker_class_name");
                        final int _cursorIndexOfInputMergerClassName = Preconditions2.getColumnIndexOrThrow(_stmt7, "input_merger_class_name");
                        final int _cursorIndexOfInput = Preconditions2.getColumnIndexOrThrow(_stmt7, "input");
                        final int _cursorIndexOfOutput = Preconditions2.getColumnIndexOrThrow(_stmt7, "output");
                        final int _cursorIndexOfInitialDelay = Preconditions2.getColumnIndexOrThrow(_stmt7, "initial_delay");
                        final int _cursorIndexOfIntervalDuration = Preconditions2.getColumnIndexOrThrow(_stmt7, "interval_duration");
                        final int _cursorIndexOfFlexDuration = Preconditions2.getColumnIndexOrThrow(_stmt7, "flex_duration");
                        final int _cursorIndexOfRunAttemptCount = Preconditions2.getColumnIndexOrThrow(_stmt7, "run_attempt_count");
                        final int _cursorIndexOfBackoffPolicy = Preconditions2.getColumnIndexOrThrow(_stmt7, "backoff_policy");
                        final int _cursorIndexOfBackoffDelayDuration = Preconditions2.getColumnIndexOrThrow(_stmt7, "backoff_delay_duration");
                        final int _cursorIndexOfLastEnqueueTime = Preconditions2.getColumnIndexOrThrow(_stmt7, "last_enqueue_time");
                        final int _cursorIndexOfMinimumRetentionDuration = Preconditions2.getColumnIndexOrThrow(_stmt7, "minimum_retention_duration");
                        final int _cursorIndexOfScheduleRequestedAt = Preconditions2.getColumnIndexOrThrow(_stmt7, "schedule_requested_at");
                        final int _cursorIndexOfRunInForeground = Preconditions2.getColumnIndexOrThrow(_stmt7, "run_in_foreground");
                        final int _cursorIndexOfOutOfQuotaPolicy = Preconditions2.getColumnIndexOrThrow(_stmt7, "out_of_quota_policy");
                        final int _cursorIndexOfPeriodCount = Preconditions2.getColumnIndexOrThrow(_stmt7, "period_count");
                        final int _cursorIndexOfGeneration = Preconditions2.getColumnIndexOrThrow(_stmt7, "generation");
                        final int _cursorIndexOfNextScheduleTimeOverride = Preconditions2.getColumnIndexOrThrow(_stmt7, "next_schedule_time_override");
                        final int _cursorIndexOfNextScheduleTimeOverrideGeneration = Preconditions2.getColumnIndexOrThrow(_stmt7, "next_schedule_time_override_generation");
                        final int _cursorIndexOfStopReason = Preconditions2.getColumnIndexOrThrow(_stmt7, "stop_reason");
                        final int _cursorIndexOfTraceTag = Preconditions2.getColumnIndexOrThrow(_stmt7, "trace_tag");
                        final int _cursorIndexOfBackoffOnSystemInterruptions = Preconditions2.getColumnIndexOrThrow(_stmt7, "backoff_on_system_interruptions");
                        final int _cursorIndexOfRequiredNetworkType = Preconditions2.getColumnIndexOrThrow(_stmt7, "required_network_type");
                        final int _cursorIndexOfRequiredNetworkRequest = Preconditions2.getColumnIndexOrThrow(_stmt7, "required_network_request");
                        final int _cursorIndexOfRequiresCharging = Preconditions2.getColumnIndexOrThrow(_stmt7, "requires_charging");
                        final int _cursorIndexOfRequiresDeviceIdle = Preconditions2.getColumnIndexOrThrow(_stmt7, "requires_device_idle");
                        final int _cursorIndexOfRequiresBatteryNotLow = Preconditions2.getColumnIndexOrThrow(_stmt7, "requires_battery_not_low");
                        final int _cursorIndexOfRequiresStorageNotLow = Preconditions2.getColumnIndexOrThrow(_stmt7, "requires_storage_not_low");
                        final int _cursorIndexOfTriggerContentUpdateDelay = Preconditions2.getColumnIndexOrThrow(_stmt7, "trigger_content_update_delay");
                        final int _cursorIndexOfTriggerMaxContentDelay = Preconditions2.getColumnIndexOrThrow(_stmt7, "trigger_max_content_delay");
                        final int _cursorIndexOfContentUriTriggers = Preconditions2.getColumnIndexOrThrow(_stmt7, "content_uri_triggers");
                        final ArrayList<WorkRequest> _result7 = new ArrayList<WorkRequest>();
                        while (_stmt7.step()) {
                            final WorkRequest _item4;
                            final String _tmpId2;
                            _tmpId2 = _stmt7.getText(_cursorIndexOfId2);
                            final ReferenceState _tmpState;
                            // The stored integers for state, backoff policy, out-of-quota policy
                            // and network type go through the matching Updater methods rather than
                            // being used raw.
                            _tmpState = Updater.toState((int) (_stmt7.getLong(_cursorIndexOfState)));
                            final String _tmpWorkerClassName;
                            _tmpWorkerClassName = _stmt7.getText(_cursorIndexOfWorkerClassName);
                            final String _tmpInputMergerClassName;
                            _tmpInputMergerClassName = _stmt7.getText(_cursorIndexOfInputMergerClassName);
                            final OutputData _tmpInput;
                            final byte[] _tmp8;
                            _tmp8 = _stmt7.getBlob(_cursorIndexOfInput);
                            // input and output are stored as blobs and rebuilt into OutputData by
                            // ModifierLocals.fromByteArray; both columns are read without a NULL
                            // check.
                            _tmpInput = ModifierLocals.fromByteArray(_tmp8);
                            final OutputData _tmpOutput;
                            final byte[] _tmp9;
                            _tmp9 = _stmt7.getBlob(_cursorIndexOfOutput);
                            _tmpOutput = ModifierLocals.fromByteArray(_tmp9);
                            final long _tmpInitialDelay;
                            _tmpInitialDelay = _stmt7.getLong(_cursorIndexOfInitialDelay);
                            final long _tmpIntervalDuration;
                            _tmpIntervalDuration = _stmt7.getLong(_cursorIndexOfIntervalDuration);
                            final long _tmpFlexDuration;
                            _tmpFlexDuration = _stmt7.getLong(_cursorIndexOfFlexDuration);
                            final int _tmpRunAttemptCount;
                            _tmpRunAttemptCount = (int) (_stmt7.getLong(_cursorIndexOfRunAttemptCount));
                            final BackoffPolicy _tmpBackoffPolicy;
                            _tmpBackoffPolicy = Updater.toBackoffPolicy((int) (_stmt7.getLong(_cursorIndexOfBackoffPolicy)));
                            final long _tmpBackoffDelayDuration;
                            _tmpBackoffDelayDuration = _stmt7.getLong(_cursorIndexOfBackoffDelayDuration);
                            final long _tmpLastEnqueueTime;
                            _tmpLastEnqueueTime = _stmt7.getLong(_cursorIndexOfLastEnqueueTime);
                            final long _tmpMinimumRetentionDuration;
                            _tmpMinimumRetentionDuration = _stmt7.getLong(_cursorIndexOfMinimumRetentionDuration);
                            final long _tmpScheduleRequestedAt;
                            _tmpScheduleRequestedAt = _stmt7.getLong(_cursorIndexOfScheduleRequestedAt);
                            final boolean _tmpRunInForeground;
                            final int _tmp10;
                            _tmp10 = (int) (_stmt7.getLong(_cursorIndexOfRunInForeground));
                            // Boolean flags are stored as integers: 0 is false and any other value
                            // is true, so 1 and 2 both read as true.
                            _tmpRunInForeground = _tmp10 != 0;
                            final OutOfQuotaPolicy _tmpOutOfQuotaPolicy;
                            _tmpOutOfQuotaPolicy = Updater.toOutOfQuotaPolicy((int) (_stmt7.getLong(_cursorIndexOfOutOfQuotaPolicy)));
                            final int _tmpPeriodCount;
                            _tmpPeriodCount = (int) (_stmt7.getLong(_cursorIndexOfPeriodCount));
                            final int _tmpGeneration;
                            _tmpGeneration = (int) (_stmt7.getLong(_cursorIndexOfGeneration));
                            final long _tmpNextScheduleTimeOverride;
                            _tmpNextScheduleTimeOverride = _stmt7.getLong(_cursorIndexOfNextScheduleTimeOverride);
                            final int _tmpNextScheduleTimeOverrideGeneration;
                            _tmpNextScheduleTimeOverrideGeneration = (int) (_stmt7.getLong(_cursorIndexOfNextScheduleTimeOverrideGeneration));
                            final int _tmpStopReason;
                            _tmpStopReason = (int) (_stmt7.getLong(_cursorIndexOfStopReason));
                            final String _tmpTraceTag;
                            if (_stmt7.isNull(_cursorIndexOfTraceTag)) {
                                _tmpTraceTag = null;
                            } else {
                                _tmpTraceTag = _stmt7.getText(_cursorIndexOfTraceTag);
                            }
                            final Boolean _tmpBackoffOnSystemInterruptions;
                            final Integer _tmp11;
                            if (_stmt7.isNull(_cursorIndexOfBackoffOnSystemInterruptions)) {
                                _tmp11 = null;
                            } else {
                                _tmp11 = (int) (_stmt7.getLong(_cursorIndexOfBackoffOnSystemInterruptions));
                            }
                            // This flag alone keeps three states: NULL stays null, 0 becomes false
                            // and any other number becomes true, so a missing value and false
                            // remain distinct.
                            _tmpBackoffOnSystemInterruptions = _tmp11 == null ? null : _tmp11 != 0;
                            final NetworkType _tmpNetworkType;
                            _tmpNetworkType = Updater.toNetworkType((int) (_stmt7.getLong(_cursorIndexOfRequiredNetworkType)));
                            final ConstraintsBuilder _tmpConstraintsBuilder;
                            final byte[] _tmp12;
                            _tmp12 = _stmt7.getBlob(_cursorIndexOfRequiredNetworkRequest);
                            // The required network request blob goes through
                            // Updater.toNetworkRequest and becomes the first argument of
                            // Constraints, ahead of the network type.
                            _tmpConstraintsBuilder = Updater.toNetworkRequest(_tmp12);
                            final boolean _tmpRequiresCharging;
                            final int _tmp13;
                            _tmp13 = (int) (_stmt7.getLong(_cursorIndexOfRequiresCharging));
                            _tmpRequiresCharging = _tmp13 != 0;
                            final boolean _tmpRequiresDeviceIdle;
                            final int _tmp14;
                            _tmp14 = (int) (_stmt7.getLong(_cursorIndexOfRequiresDeviceIdle));
                            _tmpRequiresDeviceIdle = _tmp14 != 0;
                            final boolean _tmpRequiresBatteryNotLow;
                            final int _tmp15;
                            _tmp15 = (int) (_stmt7.getLong(_cursorIndexOfRequiresBatteryNotLow));
                            _tmpRequiresBatteryNotLow = _tmp15 != 0;
                            final boolean _tmpRequiresStorageNotLow;
                            final int _tmp16;
                            _tmp16 = (int) (_stmt7.getLong(_cursorIndexOfRequiresStorageNotLow));
                            _tmpRequiresStorageNotLow = _tmp16 != 0;
                            final long _tmpTriggerContentUpdateDelay;
                            _tmpTriggerContentUpdateDelay = _stmt7.getLong(_cursorIndexOfTriggerContentUpdateDelay);
                            final long _tmpTriggerMaxContentDelay;
                            _tmpTriggerMaxContentDelay = _stmt7.getLong(_cursorIndexOfTriggerMaxContentDelay);
                            final LinkedHashSet _tmpContentUriTriggers;
                            final byte[] _tmp17;
                            _tmp17 = _stmt7.getBlob(_cursorIndexOfContentUriTriggers);
                            // Content URI triggers are decoded from a blob into a LinkedHashSet by
                            // Updater.toContentUriTriggers, read without a NULL check.
                            _tmpContentUriTriggers = Updater.toContentUriTriggers(_tmp17);
                            final Constraints _tmpConstraints;
                            // All constraint columns are gathered into one Constraints value.
                            // WorkRequest receives it as its tenth argument, between flex duration
                            // and run attempt count, instead of as separate fields.
                            _tmpConstraints = new Constraints(_tmpConstraintsBuilder,_tmpNetworkType,_tmpRequiresCharging,_tmpRequiresDeviceIdle,_tmpRequiresBatteryNotLow,_tmpRequiresStorageNotLow,_tmpTriggerContentUpdateDelay,_tmpTriggerMaxContentDelay,_tmpContentUriTriggers);
                            // WorkRequest's argument order differs from the column lookup order:
                            // constraints come before the run attempt count, and the trace tag and
                            // the backoff flag come last.
                            _item4 = new WorkRequest(_tmpId2,_tmpState,_tmpWorkerClassName,_tmpInputMergerClassName,_tmpInput,_tmpOutput,_tmpInitialDelay,_tmpIntervalDuration,_tmpFlexDuration,_tmpConstraints,_tmpRunAttemptCount,_tmpBackoffPolicy,_tmpBackoffDelayDuration,_tmpLastEnqueueTime,_tmpMinimumRetentionDuration,_tmpScheduleRequestedAt,_tmpRunInForeground,_tmpOutOfQuotaPolicy,_tmpPeriodCount,_tmpGeneration,_tmpNextScheduleTimeOverride,_tmpNextScheduleTimeOverrideGeneration,_tmpStopReason,_tmpTraceTag,_tmpBackoffOnSystemInterruptions);
                            _result7.add(_item4);
                        }
                        return _result7;
                    } finally {
                        _stmt7.close();
                    }
            }
        } catch(Throwable th) {
            // sneakyThrow never returns normally; putting throw before the call tells the compiler
            // this path ends. The caught throwable itself, checked or not, reaches the caller
            // unchanged rather than wrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to T is erased at run time, so throw (T) th throws th as it is. Because T is
     * inferred as an unchecked type at a call site that declares no exceptions, callers need no
     * throws clause. The RuntimeException return type only serves the throw expression in invoke.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
