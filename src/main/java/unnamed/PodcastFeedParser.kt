/*
 * Parses a podcast RSS or Atom feed from a stream into a ParsedPodcast that holds the feed title,
 * author, artwork, summary and a list of FeedEpisode values. parseFeed reads the XML in one pass
 * with a namespace-aware pull parser. Between an item or entry start tag and its end tag, an
 * EpisodeBuilder stays open and receives the child elements; otherwise matches fill feed-level
 * locals. After the pass, builders missing a url or title are dropped and the rest become
 * episodes. Helpers turn HTML into short plain summaries, parse the date formats feeds use and
 * accept only http(s) URLs.
 */
package unnamed

import com.garmetix.plugin.api.FeedEpisode
import java.io.InputStream
import java.io.IOException
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

abstract class PodcastFeedParser {
	companion object {
		@JvmField
		val audioExtensionPattern = Regex("""\.(mp3|m4a|aac|mp4a|ogg|oga|opus|flac|wav)$""", RegexOption.IGNORE_CASE)

		/**
		 * parseFeed tries these in order and keeps the first that parses. The custom ones are
		 * lenient, case-insensitive and English. They accept missing seconds, a one-digit day, a
		 * missing weekday, and either a zone name or a numeric offset.
		 */
		@JvmField
		val dateFormatters = listOf(
			DateTimeFormatter.RFC_1123_DATE_TIME,
			buildDateFormatter("EEE, d MMM yyyy HH:mm[:ss] zzz"),
			buildDateFormatter("d MMM yyyy HH:mm[:ss] zzz"),
			buildDateFormatter("EEE, d MMM yyyy HH:mm[:ss] Z"),
			buildDateFormatter("d MMM yyyy HH:mm[:ss] Z"),
		)

		@JvmField
		val htmlTagPattern = Regex("<[^>]*>")

		/**
		 * Matches br tags and closing p, div and li tags so htmlToSummary can turn them into
		 * spaces before tags are stripped; "one</p><p>two" becomes "one two" rather than "onetwo".
		 */
		@JvmField
		val lineBreakPattern = Regex("""(?i)<\s*(br|/p|/div|/li)\s*/?>""")

		/**
		 * Group 1 captures the entity body without the & and the ;, as a name, a decimal form such
		 * as "#233" or a hex form such as "#xE9".
		 */
		@JvmField
		val htmlEntityPattern = Regex("""&(#x?[0-9a-fA-F]+|[a-zA-Z]+);""")

		/**
		 * Table of named entities; "nbsp" maps to a plain space so the later whitespace collapse
		 * folds it in with other spaces.
		 */
		@JvmField
		val htmlEntities: Map<String, String> = buildMap {
			putAll(mapOf(
				"amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to " ",
				"mdash" to "—", "ndash" to "–", "hellip" to "…", "rsquo" to "’", "lsquo" to "‘",
				"rdquo" to "”", "ldquo" to "“", "bull" to "•", "middot" to "·", "copy" to "©",
				"reg" to "®", "trade" to "™", "euro" to "€", "pound" to "£", "yen" to "¥",
				"cent" to "¢", "deg" to "°", "times" to "×", "laquo" to "«", "raquo" to "»",
				"iexcl" to "¡", "iquest" to "¿", "szlig" to "ß"
			))
			val accentChars = mapOf(
				"grave" to "àèìòù", "acute" to "áéíóúý", "circ" to "âêîôû",
				"uml" to "äëïöüÿ", "tilde" to "ãñõ"
			)
			val accentVowels = mapOf(
				"grave" to "aeiou", "acute" to "aeiouy", "circ" to "aeiou",
				"uml" to "aeiouy", "tilde" to "ano"
			)
			// Builds entities like "eacute" -> "é" and "Eacute" -> "É"
			for ((accent, chars) in accentChars) {
				// Each vowel string lines up index by index with its accented string, so "ano"
				// pairs with "ãñõ". Every pair is stored twice, for example "uuml" -> "ü" and
				// "Uuml" -> "Ü".
				val vowels = accentVowels.getValue(accent)
				for (i in vowels.indices) {
					put("${vowels[i]}$accent", chars[i].toString())
					put("${vowels[i].uppercaseChar()}$accent", chars[i].uppercaseChar().toString())
				}
			}
			putAll(mapOf(
				"ccedil" to "ç", "Ccedil" to "Ç", "aring" to "å", "Aring" to "Å",
				"oslash" to "ø", "Oslash" to "Ø", "aelig" to "æ", "AElig" to "Æ"
			))
		}

		/** Returns the trimmed URL if it is an http(s) URL, otherwise null. */
		@JvmStatic
		fun cleanUrl(url: String): String? {
			val trimmed = url.trim()
			return if (!trimmed.startsWith("https://") && !trimmed.startsWith("http://")) null else trimmed
		}

		@JvmStatic
		@Throws(IOException::class, XmlPullParserException::class)
		fun parseFeed(inputStream: InputStream, encoding: String?): ParsedPodcast {
			val factory = XmlPullParserFactory.newInstance()
			// With namespaces on, parser.namespace gives the namespace URI and parser.name gives
			// the local name, and the branches below match on these. Without it, prefixed names
			// such as "itunes:duration" would never match.
			factory.isNamespaceAware = true
			val parser = factory.newPullParser()
			parser.setInput(inputStream, encoding)

			val episodeBuilders = mutableListOf<EpisodeBuilder>()
			val episodes = mutableListOf<FeedEpisode>()
			var title = ""
			var artworkUrl: String? = null
			var summary = ""
			var author = ""
			var isPodcast = false
			var inImage = false
			var currentEpisode: EpisodeBuilder? = null

			// readElementText leaves the parser on the element's END_TAG, and the next() at the
			// bottom of the loop then moves past that tag.
			var eventType = parser.eventType
			while (eventType != XmlPullParser.END_DOCUMENT) {
				when (eventType) {
					XmlPullParser.START_TAG -> {
						val namespace = parser.namespace ?: ""
						val name = parser.name

						when {
							name == "rss" || name == "feed" -> isPodcast = true
							// Fields start empty so the later isEmpty checks and trim calls have a
							// value to work on.
							name == "item" || name == "entry" -> {
								val episode = EpisodeBuilder()
								episode.guid = ""
								episode.title = ""
								episode.description = ""
								currentEpisode = episode
							}

							// This branch sits before the feed-level ones. While an episode is
							// open, its children never reach those branches, so an episode title
							// can't overwrite the feed title. Unmatched children are ignored.
							currentEpisode != null -> {
								val ep: EpisodeBuilder = currentEpisode
								when {
									(namespace.isEmpty() || namespace == "http://www.w3.org/2005/Atom") && name == "title" -> ep.title = readElementText(parser)
									namespace.isEmpty() && name == "guid" -> ep.guid = readElementText(parser)

									namespace.isEmpty() && name == "enclosure" -> {
										// Three sources feed the enclosure: an RSS enclosure,
										// Media RSS content (size in "fileSize") and an Atom link
										// with rel="enclosure" (URL in "href"). Missing attributes
										// arrive as null.
										ep.setEnclosure(
											parser.getAttributeValue(null, "url"),
											parser.getAttributeValue(null, "type"),
											parser.getAttributeValue(null, "length")
										)
									}

									namespace == "http://search.yahoo.com/mrss/" && name == "content" -> {
										ep.setEnclosure(
											parser.getAttributeValue(null, "url"),
											parser.getAttributeValue(null, "type"),
											parser.getAttributeValue(null, "fileSize")
										)
									}

									(namespace.isEmpty() || namespace == "http://www.w3.org/2005/Atom") && name == "link" && parser.getAttributeValue(null, "rel") == "enclosure" -> {
										ep.setEnclosure(
											parser.getAttributeValue(null, "href"),
											parser.getAttributeValue(null, "type"),
											parser.getAttributeValue(null, "length")
										)
									}

									(namespace.isEmpty() || namespace == "http://www.w3.org/2005/Atom") && (name == "pubDate" || name == "published") -> {
										// Runs of whitespace, newlines included, become single
										// spaces so the text matches the single-space patterns.
										val raw = readElementText(parser).trim().replace(Regex("\\s+"), " ")
										ep.pubDate = if (raw.isEmpty()) null else {
											// Fallback chain: the listed formatters, then an ISO
											// date-time with offset, then an ISO local date-time
											// read as UTC, then the first ten characters as
											// yyyy-MM-dd at UTC midnight. Each step is wrapped in
											// runCatching, so a failure moves on. The result is
											// epoch millis, or null if every step fails.
											dateFormatters.firstNotNullOfOrNull { fmt ->
												runCatching {
													ZonedDateTime.parse(raw, fmt).toInstant().toEpochMilli()
												}.getOrNull()
											} ?: runCatching {
												OffsetDateTime.parse(raw).toInstant().toEpochMilli()
											}.getOrNull() ?: runCatching {
												LocalDateTime.parse(raw).toInstant(ZoneOffset.UTC).toEpochMilli()
											}.getOrNull() ?: runCatching {
												// The default hour lets a date-only pattern build a
												// LocalDateTime. Trailing text after the date is
												// ignored because only ten characters are passed.
												val isoDate = DateTimeFormatterBuilder()
													.appendPattern("yyyy-MM-dd")
													.parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
													.toFormatter(Locale.ENGLISH)
												LocalDateTime.parse(raw.take(10), isoDate).toInstant(ZoneOffset.UTC).toEpochMilli()
											}.getOrNull()
										}
									}

									namespace == "http://www.itunes.com/dtds/podcast-1.0.dtd" && name == "duration" -> {
										// The fraction is dropped first, so "1:02:03.5" becomes
										// "1:02:03". The fold gives ((0*60+1)*60+2)*60+3 = 3723
										// seconds. A non-numeric piece returns null from the let
										// block. More than three parts, a negative part such as
										// "-5", or a total of zero also gives null.
										val raw = readElementText(parser).trim().substringBefore('.')
										// Accepts "ss", "mm:ss" or "hh:mm:ss"
										ep.duration = if (raw.isEmpty()) null else raw.split(':').let { pieces ->
											val parts = pieces.map { it.trim().toIntOrNull() ?: return@let null }
											if (parts.size > 3 || parts.any { it < 0 }) null else {
												val result = parts.fold(0) { total, part -> total * 60 + part }
												if (result > 0) result else null
											}
										}
									}

									namespace == "http://www.itunes.com/dtds/podcast-1.0.dtd" && name == "image" -> {
										ep.imageUrl = parser.getAttributeValue(null, "href")?.let { cleanUrl(it) }
									}

									namespace == "http://www.itunes.com/dtds/podcast-1.0.dtd" && name == "explicit" -> {
										val raw = readElementText(parser).trim().lowercase()
										// Only "yes", "true" or "explicit", in any case, set true;
										// any other text, "clean" included, sets false.
										ep.explicit = raw in setOf("yes", "true", "explicit")
									}

									namespace == "http://www.itunes.com/dtds/podcast-1.0.dtd" && name == "summary" -> {
										// The first non-empty text from itunes:summary,
										// description or content:encoded, in document order,
										// becomes the description. Later ones are not read.
										if (ep.description.isEmpty()) {
											ep.description = htmlToSummary(readElementText(parser))
										}
									}

									namespace.isEmpty() && name == "description" -> {
										if (ep.description.isEmpty()) {
											ep.description = htmlToSummary(readElementText(parser))
										}
									}

									namespace == "http://purl.org/rss/1.0/modules/content/" && name == "encoded" -> {
										if (ep.description.isEmpty()) {
											ep.description = htmlToSummary(readElementText(parser))
										}
									}
								}
							}

							(namespace.isEmpty() || namespace == "http://www.w3.org/2005/Atom") && name == "title" && !inImage -> {
								title = readElementText(parser)
							}

							namespace.isEmpty() && name == "image" -> inImage = true
							namespace.isEmpty() && name == "url" && inImage -> {
								// Only the first valid image url is kept. An itunes:image href
								// overwrites it below, so a valid itunes:image wins in either
								// order.
								if (artworkUrl == null) artworkUrl = cleanUrl(readElementText(parser))
							}

							namespace == "http://www.itunes.com/dtds/podcast-1.0.dtd" && name == "image" -> {
								parser.getAttributeValue(null, "href")?.let { cleanUrl(it) }?.let { artworkUrl = it }
							}

							namespace == "http://www.itunes.com/dtds/podcast-1.0.dtd" && name == "author" -> {
								author = readElementText(parser)
							}

							namespace.isEmpty() && name == "description" -> {
								// The first of description and itunes:summary becomes the feed
								// summary.
								if (summary.isEmpty()) summary = htmlToSummary(readElementText(parser))
							}

							namespace == "http://www.itunes.com/dtds/podcast-1.0.dtd" && name == "summary" -> {
								if (summary.isEmpty()) summary = htmlToSummary(readElementText(parser))
							}
						}
					}

					XmlPullParser.END_TAG -> {
						when {
							// isNullOrEmpty covers an absent namespace reported either as null or
							// as "".
							parser.namespace.isNullOrEmpty() && parser.name == "image" -> inImage = false
							parser.name == "item" || parser.name == "entry" -> {
								// A builder is added only at its closing tag, so an item still
								// open at the end of the document is lost.
								currentEpisode?.let { episodeBuilders.add(it) }
								currentEpisode = null
							}
						}
					}
				}
				eventType = parser.next()
			}

			if (!isPodcast) {
				// The flag only triggers this log call; parsing goes on either way.
				Logger2.log("Not a podcast feed")
			}

			for (eb in episodeBuilders) {
				// Episodes without a url or with a blank title are skipped. A blank guid falls
				// back to the url.
				val url = eb.url ?: continue
				val epTitle = eb.title.trim()
				if (epTitle.isEmpty()) continue
				val guid = eb.guid.trim().ifEmpty { url }
				episodes.add(FeedEpisode(
					guid,
					epTitle,
					url,
					eb.mimeType,
					eb.fileSize,
					eb.duration,
					eb.pubDate,
					eb.imageUrl,
					eb.description,
					eb.explicit
				))
			}

			if (episodes.size > 1) episodes.sortWith(IndexedComparator(20.toByte()))

			// Title and author are trimmed here. The summary was already trimmed by htmlToSummary,
			// and artworkUrl stays null if no valid image was found.
			return ParsedPodcast(
				title.trim(),
				author.trim(),
				artworkUrl,
				summary,
				episodes
			)
		}

		/**
		 * The English locale lets day and month names parse whatever the default locale is.
		 */
		@JvmStatic
		fun buildDateFormatter(pattern: String): DateTimeFormatter =
			DateTimeFormatterBuilder().parseCaseInsensitive().parseLenient().appendPattern(pattern)
				.toFormatter(Locale.ENGLISH)

		/** Strips HTML, decodes entities, collapses whitespace and shortens the text to 280 characters. */
		@JvmStatic
		fun htmlToSummary(html: String): String {
			// Breaks become spaces before tags are stripped, or the strip would remove them.
			// Entities are decoded after the strip, so "&lt;b&gt;" ends up as literal "<b>" text
			// rather than being removed.
			val withBreaks = lineBreakPattern.replace(html, " ")
			val withoutTags = htmlTagPattern.replace(withBreaks, "")
			val decoded = htmlEntityPattern.replace(withoutTags, IndexedFunction(2.toByte()))
			val collapsed = Regex("\\s+").replace(decoded, " ").trim()
			// Longer text is cut to its first 280 characters, trimmed back to the last space, and
			// given an ellipsis. Text with no space in that span keeps all 280 characters plus the
			// ellipsis.
			if (collapsed.length <= 280) {
				return collapsed
			}
			// Cut at the last word boundary within the limit
			return collapsed.take(280).substringBeforeLast(' ') + "\u2026"
		}

		/** Reads the element's text, or an empty string if it can't be read. */
		@JvmStatic
		fun readElementText(parser: XmlPullParser): String =
			runCatching { parser.nextText() }.getOrElse { "" }
	}
}
