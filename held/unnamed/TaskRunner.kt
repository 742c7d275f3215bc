/*
 * Packs many small deferred actions into one callable object: a byte code picks the action and
 * three untyped slots hold what it needs. invoke() switches on the code, casts each slot to the
 * types its branch expects and runs it. The branches cover certificate-chain cleaning, UI state
 * toggles, playlist id sets, recommendation scoring, starting a spoken radio break, span merging,
 * downloading and installing a package, clipboard parsing, and replacing a named work entry. The
 * slots must hold the types the chosen branch casts them to, or invoke() throws
 * ClassCastException. Branches share no state with each other; only their arguments tie them to
 * the rest of the program.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.View
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.time.ZonedDateTime
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred

/**
 * Each instance is built for exactly one kind and is meant to be run through invoke(); nothing
 * here stops it from being invoked more than once.
 */
class TaskRunner : Function0<Any?> {
    /**
     * Selects the branch in invoke(): values 0 to 18 have their own branch, and every other value
     * falls through to the else branch.
     */
    @JvmField val kind: Byte
    /**
     * The three argument slots carry no fixed meaning; each branch reads them in its own order, so
     * the slot a value goes in must match the branch that reads it.
     */
    @JvmField val firstArg: Any?
    @JvmField val secondArg: Any?
    @JvmField val thirdArg: Any?

    constructor(text: String?, callback: Function1<*, *>?, state: ut3?) {
        // Fixes the kind to 17, the branch that calls the callback with the text only when both
        // text and state's value are non-null.
        this.kind = 17
        // The parameter order differs from the slot order: text goes to the second slot and the
        // callback to the first, matching the casts in branch 17.
        this.secondArg = text
        this.firstArg = callback
        this.thirdArg = state
    }

    /**
     * Parameters come in the order first, third, second, then kind, which differs from the field
     * order, so callers must pass the third-slot value second.
     */
    constructor(firstArg: Any?, thirdArg: Any?, secondArg: Any?, kind: Byte) {
        this.kind = kind
        this.firstArg = firstArg
        this.thirdArg = thirdArg
        this.secondArg = secondArg
    }

    constructor(kind: Byte, firstArg: Any?, secondArg: Any?, thirdArg: Any?, marker: Boolean) {
        this.kind = kind
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
    }

    /**
     * Every branch returns Unit or a computed value, except the else branch, which returns null
     * when it refuses the update.
     */
    override fun invoke(): Any? {
        when (kind.toInt()) {
            0 -> {
                val pinner = firstArg as c50
                var certificates = thirdArg as List<Certificate>
                val hostname = secondArg as String
                var cleaned: List<Certificate>
                var source: Collection<Certificate>
                var result: MutableCollection<in X509Certificate>
                run {
                    // When the pinner's b is null, the chain is used exactly as passed in.
                    val cleaner = pinner.b
                    if (cleaner != null) {
                        // A null result from o keeps the original chain, so the cleaning step can
                        // only replace the list and never clear it.
                        val cleanedChain = cleaner.o(hostname, certificates)
                        if (cleanedChain != null) {
                            certificates = cleanedChain
                        }
                    }
                    cleaned = certificates
                }
                run {
                    source = cleaned
                    result = ArrayList<X509Certificate>(cleaned.size)
                }
                // Each entry is cast to X509Certificate, so a chain holding any other certificate
                // type throws ClassCastException instead of being skipped.
                for (certificate in source) {
                    result.add(certificate as X509Certificate)
                }
                return result
            }
            1 -> {
                val onDismiss = firstArg as Function0<*>?
                val sink = thirdArg as ErrorSink
                val visible = secondArg as ut3
                // With no dismiss callback, an error report goes to the sink; otherwise the
                // visible flag is set to true and no report is made.
                if (onDismiss == null) {
                    sink.report(ErrorReport.create())
                } else {
                    visible.value = true
                }
                return Unit
            }
            2 -> {
                val snapshotRef = firstArg as Ref.ObjectRef<*>
                val entryRef = thirdArg as Ref.ObjectRef<*>
                val listRef = secondArg as Ref.ObjectRef<*>

                // Either ref may hold null or a value without a track; setOfNotNull drops those,
                // so ids holds zero, one or two entries.
                val snapshotId = (snapshotRef.element as TrackSnapshot?)?.track?.id
                val entryId = (entryRef.element as TrackEntry?)?.track?.id
                val ids = setOfNotNull(snapshotId, entryId)
                val tracks = (listRef.element as TrackList?)?.tracks ?: emptyList()
                // Set plus list keeps set semantics: an id already taken from the snapshot or
                // entry is not added twice.
                return ids + tracks.map { it.id }
            }
            3 -> {
                val state = firstArg as GameState?
                val onSelect = thirdArg as Function1<Any?, Unit>
                val missing = secondArg as ut3
                // A null state sets the missing flag instead of calling onSelect, so the callback
                // only ever receives a real id.
                if (state != null) {
                    onSelect.invoke(state.id)
                } else {
                    missing.value = true
                }
                return Unit
            }
            4 -> {
                val view = firstArg as View
                val onClick = thirdArg as Function1<String, Unit>
                val value = secondArg as String
                // The haptic feedback runs before the click callback, so the feedback happens even
                // if the callback throws.
                view.performHapticFeedback(3)
                onClick.invoke(value)
                return Unit
            }
            5 -> {
                val pinner = firstArg as c50
                val handshake = thirdArg as m62
                val address = secondArg as y4
                // The non-null assertion makes this branch a precondition: it throws
                // NullPointerException when the pinner has no b, unlike branch 0, which skips
                // cleaning.
                val cleaner = pinner.b!!
                val peerCertificates = handshake.a()
                val host = address.h.d
                // The result of o is returned as-is, including null, with no cast to
                // X509Certificate.
                return cleaner.o(host, peerCertificates)
            }
            6 -> {
                val callbacks = firstArg as GameCallbacks
                val state = thirdArg as GameState
                val onSelect = secondArg as Function1<Any?, Unit>
                // The shared onSelected callback runs first and the per-call onSelect second, both
                // with the same state id.
                callbacks.onSelected.invoke(state.id)
                onSelect.invoke(state.id)
                return Unit
            }
            7 -> {
                val registered = firstArg as Ref.BooleanRef
                val connectivityManager = thirdArg as ConnectivityManager
                val callback = secondArg as lf2
                // Unregistering only when the flag says the callback was registered keeps the
                // connectivity manager from being asked to remove an unknown callback.
                if (registered.element) {
                    q83.d().a(hm6.a, "NetworkRequestConstraintController unregister callback")
                    connectivityManager.unregisterNetworkCallback(callback)
                }
                return Unit
            }
            8 -> {
                val deferred = firstArg as CompletableDeferred<Any?>
                val store = secondArg as HistoryStore
                val entries = thirdArg as List<Pair<Long, String>>
                // A cancelled deferred returns at once and is never completed, so no scores are
                // computed for a request nobody is waiting for.
                if (deferred.isCancelled) return Unit

                // The time is read once so every entry is scored against the same hour and epoch
                // day.
                val now = ZonedDateTime.now()
                val epochDay = now.toLocalDate().toEpochDay()
                // Caches one score per topic key, so entries sharing a topic trigger only one
                // topicStats lookup and score call.
                val topicCache = HashMap<String, Float>()
                // With the setting disabled the result is an empty map, not a map of zero scores.
                val scores: Map<Long, Float> = if (!(store.settings.value as SpeechSettings2).enabled) {
                    emptyMap()
                } else {
                    // associate keeps the last pair for a repeated item id, so a duplicate id in
                    // entries ends up with the score of its later occurrence.
                    entries.associate { entry ->
                        val itemId = entry.first
                        val topicSource = entry.second
                        // An item with no stats scores 0; for example itemScore 0.6 with
                        // topicScore 0.2 gives 0.2*0.15 + 0.6*0.85 = 0.54.
                        val itemScore = store.itemStats[itemId.toString()]?.score(now.hour, epochDay) ?: 0f
                        // A null topic key, like a missing topic stat, contributes 0 to the blend.
                        val topic = HistoryStore.topicKey(topicSource)
                        val topicScore = topic?.let { key ->
                            topicCache.getOrPut(key) { store.topicStats[key]?.score(now.hour, epochDay) ?: 0f }
                        } ?: 0f
                        // Item history dominates; the topic adds a smaller share.
                        itemId to (topicScore * 0.15f + itemScore * 0.85f)
                    }
                }
                // Completing the deferred hands the map to whoever awaits it; this branch does not
                // check for cancellation again after scoring.
                deferred.complete(scores)
                return Unit
            }
            9 -> {
                val action = firstArg as Function2<Any?, Any?, Unit>
                val key = secondArg as ReaderKey
                val stateRef = thirdArg as Ref.ObjectRef<*>
                val state = stateRef.element as ReaderState

                // Creates the entries container on first use and stores it back into the state, so
                // later calls with the same state reuse it.
                val entries = state.entries ?: pt3().also { state.entries = it }
                // Looks the key up with d and, when absent, creates an entry bound to the state
                // and registers it with m before use.
                val existing = entries.d(key)
                    ?: ReaderEntry(state).also { entries.m(key, it) }

                val entry = existing as ReaderEntry
                // Clearing pending before the action lets the action see the entry as settled.
                entry.pending = false
                action.invoke(entry, key)
                return Unit
            }
            10 -> {
                val action = firstArg as Function0<Unit>
                val counter = thirdArg as CounterState
                val timestamp = secondArg as TimeState
                // The counter and timestamp are updated before the action runs, so the action sees
                // the new count and time.
                counter.set(counter.get() + 1)
                timestamp.set(System.nanoTime())
                action.invoke()
                return Unit
            }
            11 -> {
                val card = firstArg as RadioBreakSegmentCard
                val onDone = thirdArg as Function1<Boolean, Unit>?
                val host = secondArg as OfflineRadioHost

                val script = card.script
                // A blank script reports failure at once and never touches the player state.
                if (script.isBlank()) {
                    onDone?.invoke(false)
                    return Unit
                }

                // When the player is not ready the card and callback are parked on the host to be
                // picked up later; a start job is submitted only if one is not already starting.
                if (!(host.uiState.value as PlayerUiState).isReady) {
                    host.pendingCard = card
                    host.pendingCallback = onDone
                    if (!(host.uiState.value as PlayerUiState).isStarting) {
                        host.submit(JobRunner(host, 3.toByte()))
                    }
                    return Unit
                }

                val preparing = (host.uiState.value as PlayerUiState).isPreparing
                val speaking = (host.uiState.value as PlayerUiState).isSpeaking
                val scheduled = host.pendingStart != null
                // Busy means preparing, speaking or an already scheduled start; any of these
                // rejects the new card with onDone(false).
                val busy = preparing || speaking || scheduled

                if (!busy) {
                    // Reached only when not busy, so scheduled is false here, pendingStart is
                    // already null, and clearing it does nothing further.
                    host.pendingStart?.let { host.handler.removeCallbacks(it) }
                    host.pendingStart = null
                } else {
                    onDone?.invoke(false)
                    return Unit
                }

                if (busy) {
                    host.generation.incrementAndGet()
                    val start = host.pendingStart
                    if (start != null) host.handler.removeCallbacks(start)
                    host.pendingStart = null

                    val watchdog = host.watchdog
                    if (watchdog != null) host.handler.removeCallbacks(watchdog)
                    host.watchdog = null

                    host.tracker.finish(host.currentSpeech?.requestId, false)
                    host.currentSpeech = null
                    host.preparedSpeech = null
                    host.lines = emptyList()
                    host.gestures = emptyList()
                    host.lineCount = 0
                    host.speechTimer.cancel()
                    host.modelTimer.cancel()

                    val tts = host.tts
                    if (tts != null) {
                        host.ttsExecutor.execute(SpeechTask(host, tts, 2.toByte()))
                    }

                    val completion = host.completion
                    host.completion = null
                    completion?.invoke(false)

                    host.mutableUiState.value = PlayerUiState.copyOf(
                        host.uiState.value as PlayerUiState,
                        null, null,
                        false, false, false, false,
                        null, null, null, null, 975
                    )
                    host.refresh()
                }

                // The callback is kept as the host's completion so it can be reported once the
                // spoken break ends or fails.
                host.completion = onDone
                // coerceIn clamps to the range 8000 to 180000; 25000 already lies inside, so the
                // timeout stays 25000 ms.
                host.timeoutMs = 25000L.coerceIn(8000L, 180000L)

                // A card without segments is read by a single host voice.
                val effectiveCard = if (card.segments.isEmpty()) {
                    RadioBreakSegmentCard(
                        card.id, card.script, card.mood, card.title, card.slot,
                        listOf(RadioBreakSegment("Host", script, 0)),
                        card.gestures, card.pronunciations, card.tags
                    )
                } else {
                    card
                }

                // The ready check repeats on the current state value; if readiness changed since
                // the check above, the card is neither spoken nor reported.
                if ((host.uiState.value as PlayerUiState).isReady) {
                    // Any scheduled start and watchdog are removed so they cannot fire against the
                    // speech about to be set up.
                    val start = host.pendingStart
                    if (start != null) host.handler.removeCallbacks(start)
                    host.pendingStart = null

                    val watchdog = host.watchdog
                    if (watchdog != null) host.handler.removeCallbacks(watchdog)
                    host.watchdog = null

                    val previous = host.currentSpeech
                    // A previous speech is finished as failed in the tracker and its timers
                    // cancelled before the new one replaces it.
                    if (previous != null) {
                        // Bumping the generation here and again below means the new request never
                        // shares a generation number with the speech it replaces.
                        host.generation.incrementAndGet()
                        host.tracker.finish(host.currentSpeech?.requestId, false)
                        host.currentSpeech = null
                        host.preparedSpeech = null
                        host.speechTimer.cancel()
                        host.modelTimer.cancel()

                        val tts = host.tts
                        if (tts != null) {
                            host.ttsExecutor.execute(SpeechTask(host, tts, 3.toByte()))
                        }

                        host.refresh()
                    }

                    // The new generation number also names the request, so generation 7 gives the
                    // request id dyla-radio-7.
                    val generation = host.generation.incrementAndGet()

                    // Keys and values are trimmed first, so a pair such as a padded word with a
                    // blank replacement is dropped by the emptiness check below.
                    val pairs = effectiveCard.pronunciations.entries.map { Pair(it.key.trim(), it.value.trim()) }
                    val usable = ArrayList<Pair<String, String>>()
                    for (pair in pairs) {
                        if (pair.first.isNotEmpty() && pair.second.isNotEmpty()) {
                            usable.add(pair)
                        }
                    }

                    // With no usable pairs the shared empty lexicon is used and no regex is built.
                    val lexicon = if (usable.isEmpty()) {
                        PronunciationLexicon.EMPTY
                    } else {
                        val words = ArrayList<String>()
                        for (pair in usable) {
                            words.add(pair.first)
                        }
                        // Words are deduplicated ignoring case and keeping the first spelling, so
                        // differently cased copies of one word produce one alternative in the
                        // pattern.
                        val seen = HashSet<String>()
                        val distinct = ArrayList<String>()
                        for (word in words) {
                            if (seen.add(word.lowercase(Locale.ROOT))) {
                                distinct.add(word)
                            }
                        }

                        // The order of alternatives matters in a regex, since the first
                        // alternative that matches at a position wins; KeyOrder(1) fixes that
                        // order.
                        val sorted = distinct.sortedWith(KeyOrder(1.toByte()))
                        val joined = sorted.joinToString("|", transform = MultiActionFunction(25.toByte()))
                        // Whole-word match: no letter or digit directly before or after.
                        val pattern = Regex("(?<![\\p{L}\\p{N}])(?:$joined)(?![\\p{L}\\p{N}])", RegexOption.IGNORE_CASE)

                        // Replacements are keyed by the lowercased word; when two pairs differ
                        // only in case, associate keeps the later pair's replacement.
                        val replacements = usable.associate { it.first.lowercase(Locale.ROOT) to it.second }
                        PronunciationLexicon(pattern, replacements)
                    }

                    val lines = if (effectiveCard.segments.isEmpty()) {
                        emptyList<SpokenLine>()
                    } else {
                        val collected = ArrayList<SpokenLine>()
                        // Each segment is split into sentences, and every sentence becomes one
                        // line that remembers its speaker and segment index.
                        effectiveCard.segments.forEachIndexed { segmentIndex, item ->
                            val segment = item as RadioBreakSegment
                            for (sentence in TextSplitter.split(segment.text)) {
                                val line = SpokenLine(
                                    speaker = segment.speaker,
                                    segmentIndex = segmentIndex,
                                    emotion = segment.emotion.coerceIn(0, 2),
                                    text = sentence,
                                    speechText = lexicon.rewrite(sentence)
                                )
                                collected.add(line)
                            }
                        }
                        collected
                    }

                    var text = lines.joinToString(" ", transform = MultiActionFunction(1.toByte()))
                    // If the lines produce only blank text, the whole rewritten script is spoken
                    // instead, so a card whose split yields nothing still has something to say.
                    if (text.isBlank()) {
                        text = lexicon.rewrite(effectiveCard.script)
                    }

                    val requestId = "dyla-radio-$generation"

                    val speech = PendingSpeech(
                        requestId = requestId,
                        generation = generation,
                        text = text,
                        breakLine = false,
                        lively = (host.uiState.value as PlayerUiState).mode == PlaybackEvent.Lively,
                        lines = lines,
                        gesture = effectiveCard.gestures,
                        emotion = effectiveCard.mood
                    )

                    host.currentSpeech = speech
                    host.lines = lines
                    host.gestures = effectiveCard.gestures
                    // lineCount is at least 1 even when lines is empty.
                    host.lineCount = lines.size.coerceAtLeast(1)

                    // The line state starts on the first line's segment index, or null when there
                    // are no lines.
                    host.lineState.value = SpeechLineState(lines.firstOrNull()?.segmentIndex, effectiveCard.mood, 112)

                    host.mutableUiState.value = PlayerUiState.copyOf(
                        host.uiState.value as PlayerUiState,
                        null, null, false, false, true, false,
                        null, null, null, null, 975
                    )

                    val tracker = host.tracker
                    val startedAt = SystemClock.elapsedRealtime()
                    // The new BreakCard takes the tracker's earlier startedAt before it is
                    // overwritten on the next line, so this order must be kept.
                    tracker.current = BreakCard(requestId, false, tracker.startedAt as Long?)
                    tracker.startedAt = startedAt

                    val settings = host.voiceSettings()
                    // Speaking starts only after the current speech, lines, UI state and tracker
                    // have all been updated.
                    host.speak(speech, settings)
                }

                return Unit
            }
            12 -> {
                val host = firstArg as OfflineRadioHost
                val speech = thirdArg as PendingSpeech
                val model = secondArg as ModelEntry
                // The model timer is cancelled before failing the preparation, so it cannot report
                // the same timeout a second time.
                host.modelTimer.cancel()
                val message = "${model.displayName} preparation timed out"
                host.failPreparation(speech.requestId, message)
                return Unit
            }
            13 -> {
                val host = firstArg as OfflineRadioHost
                val speech = thirdArg as PendingSpeech
                val settings = secondArg as KokoroSettings
                // The speech timer is cancelled first for the same reason, then the speech is
                // failed with a message naming the voice.
                host.speechTimer.cancel()
                val message = "${settings.displayName} speech preparation timed out. Try Piper Amy or Kokoro 7M."
                host.failSpeech(speech, message)
                return Unit
            }
            14 -> {
                val anchor = firstArg as Anchor?
                val source = secondArg as SpanSource
                val transaction = thirdArg as SessionTransaction

                // With an anchor, the cursor moves by the difference between the anchor's index
                // and the current cursor, so it ends exactly at the anchor.
                if (anchor != null) {
                    val index = transaction.indexOf(anchor)
                    val delta = index - transaction.cursor
                    transaction.moveBy(delta)
                }

                // Spans are collected up to the cursor; the group of the last one decides how the
                // following spans join on.
                val spans = TreeWalker.collect(transaction, null, transaction.cursor, null)
                val last = spans.lastOrNull() as Span?
                val group = last?.group
                val following: List<Span> = source.spansAfter(group)

                // The first following span continues the group of the last collected one.
                if (group != null && !following.isEmpty()) {
                    val first = following.first() as Span
                    val rest = following.drop(1)
                    val position = first.position
                    val merged: List<Span> = listOf(Span(position, null, group)) + rest
                    return SpanResult(spans + merged, source.snapshot())
                }

                // With no group or no following spans, the two lists are simply concatenated.
                return SpanResult(spans + following, source.snapshot())
            }
            15 -> {
                val installer = firstArg as AvailablePackageHolder
                val pkg = thirdArg as AvailablePackage
                val progress = secondArg as ToggleAction
                (installer.store.downloadsDir as File).mkdirs()
                val id = pkg.id
                val version = pkg.version
                // The file name is built from id and version, so a partial file for the same
                // package and version is found again and resumed.
                val file = File(installer.store.downloadsDir as File, "$id-$version.dylapkg")
                val expectedSize = pkg.sizeBytes
                val name = pkg.name

                // A file longer than the listed size cannot be a valid partial download, so it is
                // deleted and the download starts over.
                if (file.length() > expectedSize) {
                    file.delete()
                }
                // The download is skipped entirely when the file already has exactly the listed
                // size; it still goes through the checksum below.
                if (file.length() != expectedSize) {
                    val existing = file.length()
                    // Resume a partial download with a range request.
                    val request = k15(j15().apply {
                        e(pkg.url)
                        // With 1000 bytes already on disk the header asks for bytes=1000-; an
                        // empty or missing file sends no Range header.
                        if (existing > 0L) c("Range", "bytes=$existing-")
                    })
                    val client = installer.client
                    val response = zx4(client, request).e()
                    val code = response.o
                    response.use {
                        // Only 200 and 206 are accepted; any other status throws before the body
                        // is read.
                        if (!(code == 200 || code == 206)) {
                            throw DownloadException("Download of $name failed ($code)")
                        }
                        // On 206 the file is appended to and counting starts from the existing
                        // length; on 200 the stream opens without append, which truncates the
                        // file, and counting restarts at 0.
                        val resume = code == 206
                        var downloaded = if (resume) existing else 0L
                        val body = response.r ?: throw DownloadException("Empty download for $name")
                        try {
                            FileOutputStream(file, resume).use { output ->
                                body.p().use { input ->
                                    val buffer = ByteArray(65536)
                                    while (true) {
                                        val read = input.read(buffer)
                                        if (read < 0) break
                                        downloaded += read
                                        // The size is checked before writing, so the chunk that
                                        // would go past the listed size is never written to the
                                        // file.
                                        if (downloaded > expectedSize) {
                                            throw DownloadException("$name is larger than listed")
                                        }
                                        output.write(buffer, 0, read)
                                        // Progress is the fraction of the listed size, so 32768 of
                                        // 131072 bytes reports 0.25.
                                        progress.invoke(downloaded.toFloat() / expectedSize)
                                    }
                                }
                            }
                        } catch (ex: IOException) {
                            // The partial file is kept on an I/O failure, so a later attempt can
                            // resume from its length.
                            throw DownloadException("Download of $name was interrupted; try again to resume")
                        }
                    }
                }

                // A file of the wrong length after the download skips the hash and falls through
                // to deletion and the checksum error.
                if (file.length() == expectedSize) {
                    val digest = MessageDigest.getInstance("SHA-256")
                    FileInputStream(file).use { input ->
                        val buffer = ByteArray(65536)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            digest.update(buffer, 0, read)
                        }
                    }
                    val hash = digest.digest()
                    // Each digest byte is turned to text by MultiActionFunction(5), and the joined
                    // string is compared exactly with the catalog's sha256.
                    val hex = hash.joinToString("", transform = MultiActionFunction(5.toByte()))
                    if (hex == pkg.sha256) {
                        val staging = File(installer.store.rootDir as File, ".staging-$id-$version")
                        // The staging directory is cleared before unpacking, so files left from an
                        // earlier attempt cannot mix into this one.
                        staging.deleteRecursively()
                        val unpacked = try {
                            installer.verifier.unpack(file, staging)
                        } catch (ex: PluginPackageException) {
                            // A package that fails verification is deleted so the next attempt
                            // downloads it from the start.
                            file.delete()
                            throw DownloadException("$name failed verification: ${ex.message}")
                        }
                        val installed = unpacked.payload as InstalledPackage
                        // The unpacked package must report the same id and version as the catalog
                        // entry before it replaces anything.
                        if (installed.id == id && installed.version == version) {
                            val targetDir = installer.store.installDir(installed.version, installed.id)
                            // The old install directory is removed first, and the staged directory
                            // is renamed into its place.
                            targetDir.deleteRecursively()
                            targetDir.parentFile?.mkdirs()
                            // A failed rename removes the staging directory but keeps the
                            // downloaded file.
                            if (!staging.renameTo(targetDir)) {
                                staging.deleteRecursively()
                                throw DownloadException("Could not install $name")
                            }
                            // After a successful install the downloaded file is removed and the
                            // installed package is returned.
                            file.delete()
                            return installed
                        }
                        staging.deleteRecursively()
                        file.delete()
                        throw DownloadException("$name: the package is not the version the catalog lists")
                    }
                }

                // Reached on a hash mismatch or a wrong file length; the file is deleted so the
                // next attempt downloads fresh.
                file.delete()
                throw DownloadException("$name did not match the catalog's checksum")
            }
            16 -> {
                val onSubmit = firstArg as Function1<String, Unit>
                val input = thirdArg as ut3
                val visible = secondArg as ut3
                // Blank input is not submitted, but the dialog flag is cleared either way.
                val hasText = !(input.value as String).isBlank()
                if (hasText) {
                    onSubmit.invoke((input.value as String).trim().toString())
                }
                visible.value = false
                return Unit
            }
            17 -> {
                val value = secondArg as String?
                val onSelect = firstArg as Function1<String, Unit>
                val state = thirdArg as ut3
                // The callback runs only when both the value and the state's value are non-null;
                // otherwise nothing happens.
                if (value != null && state.value != null) {
                    onSelect.invoke(value)
                }
                return Unit
            }
            18 -> {
                val context = firstArg as Context
                val text = thirdArg as ut3
                val showError = secondArg as ut3
                val clipboard = context.getSystemService(ClipboardManager::class.java)
                // A missing clipboard service, missing clip, empty clip or item with no text all
                // end as an empty string.
                val clip = clipboard?.primaryClip
                val pasted: String = (if (clip == null || clip.itemCount <= 0) {
                    null
                } else {
                    clip.getItemAt(0)?.coerceToText(context)?.toString()
                }) ?: ""

                // A successful extraction replaces the text and clears the error flag.
                val parsed = ClipboardParser.extract(pasted)
                if (parsed != null) {
                    text.value = parsed
                    showError.value = false
                } else {
                    // On failure the raw trimmed clipboard text is still shown, unless it is
                    // blank, and the error flag is set.
                    if (!pasted.isBlank()) {
                        text.value = pasted.trim().toString()
                    }
                    showError.value = true
                }
                return Unit
            }
            else -> {
                val workManager = firstArg as tm6
                val name = secondArg as String
                val request = thirdArg as en6
                val workSpecDao = workManager.c.w()
                val idAndStates = workSpecDao.f(name)
                // More than one id/state entry for the name is refused with a message and a null
                // return.
                if (idAndStates.size > 1) {
                    ck.r("Can't apply UPDATE policy to the chains of work.")
                    return null
                }
                val current = idAndStates.firstOrNull() as fn6?
                if (current == null) {
                    cm1.a(im6(workManager, name, zq1.KEEP, listOf(request), 0))
                    return Unit
                }

                val currentId = current.a
                val currentSpec = workSpecDao.e(currentId)
                // A name that lists an id with no matching spec is reported and returns null.
                if (currentSpec == null) {
                    ck.n("WorkSpec with $currentId, that matches a name \"$name\", wasn't found")
                    return null
                }
                if (!currentSpec.c()) {
                    ck.r("Can't update OneTimeWorker to Periodic Worker. Update operation must preserve worker's type.")
                    return null
                }
                // A cancelled entry is deleted through c and replaced by enqueuing the request
                // fresh, instead of being updated.
                if (current.b == qm6.CANCELLED) {
                    workSpecDao.c(currentId)
                    cm1.a(im6(workManager, name, zq1.KEEP, listOf(request), 0))
                    return Unit
                }

                // The new spec takes the request's b with the current entry's id, so the update
                // keeps the existing id.
                val newSpec = hn6.b(
                    request.b, current.a, null, null, 0, 0L, 0, 0, 0L, 0, 33554430
                )
                val processor = workManager.f
                val database = workManager.c
                val configuration = workManager.b
                val schedulers = workManager.e
                val tags = request.c
                val workSpecId = newSpec.a
                val oldSpec = database.w().e(workSpecId)
                if (oldSpec == null) {
                    ck.h("Worker with $workSpecId doesn't exist")
                    return null
                }
                // When the old spec's b.a() is true, the branch returns without changing anything.
                if (oldSpec.b.a()) {
                    return Unit
                }
                // The xor is true only when exactly one of the two specs has c() true, so the
                // update must keep the worker's type.
                if (oldSpec.c().xor(newSpec.c())) {
                    throw UnsupportedOperationException(
                        "Can't update ${if (oldSpec.c()) "Periodic" else "OneTime"} Worker to " +
                            "${if (newSpec.c()) "Periodic" else "OneTime"} Worker. Update operation must preserve worker's type."
                    )
                }

                // The running check is made under the processor's lock k; if it is not running,
                // each scheduler's a is called with the id before the stored spec changes.
                val running = synchronized(processor.k) { processor.c(workSpecId) != null }
                if (!running) {
                    for (scheduler in schedulers) {
                        scheduler.a(workSpecId)
                    }
                }

                // The update runs through the database's o; when the work was not running, p75.b
                // is called afterwards with the configuration, database and schedulers.
                val update = su(database, oldSpec, newSpec, schedulers, workSpecId, tags, running)
                database.o(mb(29.toByte(), update))
                if (!running) {
                    p75.b(configuration, database, schedulers)
                }
                return Unit
            }
        }
    }
}
