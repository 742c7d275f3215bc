/*
 * Binds an entity's fields to the parameters of one of two INSERT statements, chosen by kind. Kind
 * 0 writes a podcast episode row, and any other kind writes a podcast follow row. Bind indexes
 * start at 1 and must match the column order in createQuery. Nullable fields are bound as SQL
 * NULL.
 */
package unnamed;

public final class InsertStatementAdapter extends ActionDispatcher {
    /**
     * Must agree between bind and createQuery, since both branch on it the same way.
     */
    public final byte kind;

    public InsertStatementAdapter(byte b) {
        this.kind = b;
    }

    @Override
    public final void bind(SupportStatement supportSQLiteStatement, Object value) {
        byte b = this.kind;
        if (b == 0) {
            // A value of another type throws ClassCastException here.
            PodcastEpisodeEntity entity = (PodcastEpisodeEntity) value;
            supportSQLiteStatement.bindString(1, entity.getKey());
            supportSQLiteStatement.bindString(2, entity.getPluginId());
            supportSQLiteStatement.bindString(3, entity.getEpisodeId());
            supportSQLiteStatement.bindString(4, entity.getShowKey());
            supportSQLiteStatement.bindString(5, entity.getShowTitle());
            supportSQLiteStatement.bindString(6, entity.getTitle());
            supportSQLiteStatement.bindString(7, entity.getAudioUrl());
            String str = entity.getArtworkUrl();
            if (str == null) {
                supportSQLiteStatement.bindNull(8);
            } else {
                supportSQLiteStatement.bindString(8, str);
            }
            // Duration and position are always bound as numbers; published and last-played times
            // may be NULL.
            supportSQLiteStatement.bindLong(9, entity.getDurationMs());
            Long l = entity.getPublishedAtMs();
            if (l == null) {
                supportSQLiteStatement.bindNull(10);
            } else {
                supportSQLiteStatement.bindLong(10, l.longValue());
            }
            supportSQLiteStatement.bindLong(11, entity.getPositionMs());
            // Stored as 1 for finished and 0 otherwise.
            supportSQLiteStatement.bindLong(12, entity.getFinished() ? 1L : 0L);
            Long l2 = entity.getLastPlayedAtMs();
            if (l2 == null) {
                supportSQLiteStatement.bindNull(13);
            } else {
                supportSQLiteStatement.bindLong(13, l2.longValue());
            }
            String str2 = entity.getContentHash();
            if (str2 == null) {
                supportSQLiteStatement.bindNull(14);
                return;
            } else {
                supportSQLiteStatement.bindString(14, str2);
                return;
            }
        }
        // Any kind other than 0 is treated as a follow entity.
        PodcastFollowEntity entity2 = (PodcastFollowEntity) value;
        supportSQLiteStatement.bindString(1, entity2.getKey());
        supportSQLiteStatement.bindString(2, entity2.getPluginId());
        supportSQLiteStatement.bindString(3, entity2.getShowId());
        supportSQLiteStatement.bindString(4, entity2.getTitle());
        supportSQLiteStatement.bindString(5, entity2.getAuthor());
        String str3 = entity2.getArtworkUrl();
        if (str3 == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, str3);
        }
        String str4 = entity2.getFeedUrl();
        if (str4 == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, str4);
        }
        // The follow time is bound as a plain long and is never NULL.
        supportSQLiteStatement.bindLong(8, entity2.getFollowedAtMs());
    }

    @Override
    public final String createQuery() {
        byte b = this.kind;
        if (b == 0) {
            // Fourteen columns and placeholders, matching bind indexes 1 to 14 in the kind-0
            // branch.
            return "INSERT INTO `podcast_episode` (`key`,`plugin_id`,`episode_id`,`show_key`,`show_title`,`title`,`audio_url`,`artwork_url`,`duration_ms`,`published_at`,`position_ms`,`finished`,`last_played_at`,`content_hash`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        // Eight columns, matching bind indexes 1 to 8 in the follow branch.
        return "INSERT INTO `podcast_follow` (`key`,`plugin_id`,`show_id`,`title`,`author`,`artwork_url`,`feed_url`,`followed_at`) VALUES (?,?,?,?,?,?,?,?)";
    }
}
