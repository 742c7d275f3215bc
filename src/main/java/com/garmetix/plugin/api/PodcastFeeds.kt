package com.garmetix.plugin.api

import java.io.IOException
import java.security.NoSuchAlgorithmException
import org.xmlpull.v1.XmlPullParserException

/**
 * Reads a podcast's episode archive straight from its RSS feed URL, one page at a time
 * ([offset] episodes skipped, at most [limit] returned).
 */
interface PodcastFeeds : HostService {
    @Throws(IOException::class, NoSuchAlgorithmException::class, XmlPullParserException::class)
    suspend fun read(feedUrl: String, offset: Int = 0, limit: Int = 50): PodcastFeed?
}
