/*
 * Implements DylaDatabase by wiring each DAO accessor to a lazily built implementation bound to
 * this database, and by supplying the hooks Room calls while opening and maintaining it: the open
 * delegate, the invalidation tracker with its table list, the empty auto-migration setup, the
 * type-converter requirements and the table list cleared by clearAllTables. Room calls these
 * overrides itself; callers normally use only the DAO accessors and clearAllTables.
 */
package com.garmetix.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass
import unnamed.AnalysisDao
import unnamed.AnalysisDao_Impl
import unnamed.DeezerDao
import unnamed.DeezerDao_Impl
import unnamed.DylaDatabaseOpenDelegate
import unnamed.KeyedLoader
import unnamed.KeyedLoader_Impl
import unnamed.PlaylistSync
import unnamed.PlaylistSync_Impl
import unnamed.TrackRepository
import unnamed.TrackRepository_Impl
import unnamed.TrackStore
import unnamed.TrackStore_Impl

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class DylaDatabase_Impl : DylaDatabase() {
  /**
   * Each DAO is created on first request and then reused, and Kotlin's default lazy is
   * synchronized, so concurrent first calls still yield one instance.
   */
  private val _trackStore: Lazy<TrackStore> = lazy {
    TrackStore_Impl(this)
  }

  private val _analysisDao: Lazy<AnalysisDao> = lazy {
    AnalysisDao_Impl(this)
  }

  private val _playlistDao: Lazy<TrackRepository> = lazy {
    TrackRepository_Impl(this)
  }

  private val _deezerDao: Lazy<DeezerDao> = lazy {
    DeezerDao_Impl(this)
  }

  private val _podcastDao: Lazy<PlaylistSync> = lazy {
    PlaylistSync_Impl(this)
  }

  private val _newsDao: Lazy<KeyedLoader> = lazy {
    KeyedLoader_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate = DylaDatabaseOpenDelegate(this)

  /** Starts the invalidation tracker on an opened connection, as Room's open delegate does: observed queries need it. */
  fun initInvalidationTracker(connection: androidx.sqlite.SQLiteConnection) = internalInitInvalidationTracker(connection)

  /**
   * No auto-migrations are declared, so the list is always empty.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val autoMigrations: MutableList<Migration> = mutableListOf()
    return autoMigrations
  }

  public override fun clearAllTables() {
    // Passing false tells Room there are no foreign-key checks to defer during the deletes.
    super.performClear(false, "tracks", "analysis", "track_enrichment", "lyrics", "enrichment_queue", "plugin_install", "news_article", "news_script_cache", "playlist", "playlist_track", "podcast_episode", "podcast_follow")
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // Mapping the FTS table to tracks means a write to tracks_fts is reported to observers as a
    // change to tracks.
    _shadowTablesMap.put("tracks_fts", "tracks")
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only tables listed here can notify observing queries; a table left out would change without
    // invalidating them.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "tracks", "tracks_fts", "analysis", "track_enrichment", "lyrics", "enrichment_queue", "plugin_install", "news_article", "news_script_cache", "playlist", "playlist_track", "podcast_episode", "podcast_follow")
  }

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(KeyedLoader::class, emptyList())
    _typeConvertersMap.put(TrackStore::class, emptyList())
    _typeConvertersMap.put(AnalysisDao::class, emptyList())
    _typeConvertersMap.put(DeezerDao::class, emptyList())
    _typeConvertersMap.put(TrackRepository::class, emptyList())
    // Only PlaylistSync declares type converters; every other DAO maps to an empty list.
    _typeConvertersMap.put(PlaylistSync::class, PlaylistSync_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Each accessor returns the same cached instance for the database's lifetime.
   */
  public override fun trackDao(): TrackStore = _trackStore.value

  public override fun analysisDao(): AnalysisDao = _analysisDao.value

  public override fun playlistDao(): TrackRepository = _playlistDao.value

  public override fun podcastDao(): PlaylistSync = _podcastDao.value

  public override fun newsDao(): KeyedLoader = _newsDao.value
}
