package unnamed

import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastFeedsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val server = LoopbackFeeds()

    @After fun stop() = server.close()

    private val feed = """<?xml version="1.0" encoding="UTF-8"?>
        <rss version="2.0" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd" xmlns:content="http://purl.org/rss/1.0/modules/content/">
        <channel><title>Night Shift</title><itunes:author>Ana</itunes:author>
          <image><url>https://art.example/a.png</url><title>ignored</title></image>
          <description>Late &amp; &#233;asy&lt;br/&gt;talks</description>
          <item><title>Old one</title><guid>g1</guid><pubDate>Mon, 1 Jan 2024 10:00:00 GMT</pubDate>
            <enclosure url="https://cdn.example/1.mp3" type="audio/mpeg" length="1234"/><itunes:duration>1:02:03</itunes:duration></item>
          <item><title>New one</title><pubDate>2024-03-05T08:00:00Z</pubDate>
            <enclosure url="https://cdn.example/video.mp4" type="video/mp4"/><enclosure url="https://cdn.example/2.m4a?x=1"/>
            <itunes:explicit>yes</itunes:explicit><content:encoded>&lt;p&gt;Hi&lt;/p&gt;there</content:encoded></item>
          <item><title>  </title><enclosure url="https://cdn.example/3.mp3" type="audio/mpeg"/></item>
          <item><title>No audio</title></item>
        </channel></rss>"""

    @Test
    fun readsAFeedPageFromTheNetworkThenFromMemoryAndDisk() = runBlocking<Unit> {
        server.files["/show.xml"] = feed
        val url = server.url("/show.xml").replace("https://", "http://")
        val feeds = RateLimitedPodcastFeeds(FeedFetcher(tmp.root, server.client))

        val page = feeds.read(url, 0, 1)
        assertEquals(listOf("Night Shift", "Ana", "https://art.example/a.png", "Late & éasy talks", 2),
            listOf(page.title, page.author, page.artworkUrl, page.description, page.total))
        val newest = page.episodes.single()
        assertEquals(listOf("https://cdn.example/2.m4a?x=1", "https://cdn.example/2.m4a?x=1", "Hi there", true, 1709625600000L),
            listOf(newest.guid, newest.audioUrl, newest.description, newest.explicit, newest.publishedAtMs))
        val old = feeds.read(url, 1, 5).episodes.single()
        assertEquals(listOf("g1", 3723, 1234L, "audio/mpeg"), listOf(old.guid, old.durationSec, old.sizeBytes, old.mimeType))
        assertEquals(1, server.hits.get())

        // A new fetcher on the same folder shows the fresh disk copy without asking the server.
        assertEquals("Night Shift", FeedFetcher(tmp.root, server.client).fetch(url).title)
        assertEquals(1, server.hits.get())
    }

    @Test
    fun staleCopiesAreRevalidatedAndServedWhenTheFeedBreaks() = runBlocking<Unit> {
        server.files["/show.xml"] = feed
        val url = server.url("/show.xml")
        FeedFetcher(tmp.root, server.client).fetch(url)
        fun ageDiskCopy() = tmp.root.listFiles { f: File -> f.name.endsWith(".properties") }!!.forEach {
            it.writeText(it.readText().replace(Regex("checkedAt=\\d+"), "checkedAt=0"))
        }

        ageDiskCopy()
        assertEquals(2, FeedFetcher(tmp.root, server.client).fetch(url).episodes.size)
        assertEquals(1, server.notModified.get())

        // The feed now answers with a page that is not a podcast: the old copy is still shown.
        server.files["/show.xml"] = "<html><body>Moved</body></html>"
        ageDiskCopy()
        assertEquals("Night Shift", FeedFetcher(tmp.root, server.client).fetch(url).title)

        // With no copy to fall back on, the mistake reaches the caller and nothing is cached.
        val fresh = FeedFetcher(tmp.newFolder(), server.client)
        assertEquals("Not a podcast feed", assertThrows(IOException::class.java) { runBlocking { fresh.fetch(url) } }.message)
        assertNull(fresh.cache[url])
        assertTrue(fresh.cacheDir.list()!!.none { it.endsWith(".xml") })
        assertThrows(IllegalArgumentException::class.java) { runBlocking { fresh.fetch("ftp://x/feed") } }
    }

    @Test
    fun readsTheEpisodesOfAnAtomFeed() = runBlocking<Unit> {
        server.files["/atom.xml"] = """<?xml version="1.0" encoding="UTF-8"?>
            <feed xmlns="http://www.w3.org/2005/Atom"><title>Atom Hour</title>
              <entry><title>First</title><published>2024-03-05T08:00:00Z</published>
                <link rel="enclosure" href="https://cdn.example/a1.mp3" type="audio/mpeg" length="10"/></entry>
            </feed>"""
        val show = FeedFetcher(tmp.root, server.client).fetch(server.url("/atom.xml"))
        val first = show.episodes.single()
        assertEquals(listOf("Atom Hour", "First", "https://cdn.example/a1.mp3", 1709625600000L),
            listOf(show.title, first.title, first.audioUrl, first.publishedAtMs))
    }

    @Test
    fun allowsFortyFeedReadsAMinute() = runBlocking<Unit> {
        server.files["/show.xml"] = feed
        val feeds = RateLimitedPodcastFeeds(FeedFetcher(tmp.root, server.client))
        repeat(40) { feeds.read(server.url("/show.xml"), 0, 10) }
        assertThrows(IllegalStateException::class.java) { runBlocking { feeds.read(server.url("/show.xml"), 0, 10) } }
    }
}
