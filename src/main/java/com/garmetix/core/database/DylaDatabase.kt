/*
 * Declares the app's Room database as an abstract RoomDatabase exposing five DAO accessors,
 * through which callers reach its tables.
 */
package com.garmetix.core.database

import androidx.room.RoomDatabase
import unnamed.AnalysisDao
import unnamed.KeyedLoader
import unnamed.PlaylistSync
import unnamed.TrackRepository
import unnamed.TrackStore

abstract class DylaDatabase : RoomDatabase() {
    abstract fun trackDao(): TrackStore
    abstract fun analysisDao(): AnalysisDao
    abstract fun playlistDao(): TrackRepository
    abstract fun podcastDao(): PlaylistSync
    abstract fun newsDao(): KeyedLoader
}
