/*
 * Holds one untyped payload in `value` plus a `kind` tag, and each method casts `value` to the
 * type that method needs: an annotation map, a cache map, a SourcePlanner, a fragment manager, a
 * connection object, a plugin host, an audio renderer, or an MkvParser. A caller must only use
 * methods that match the payload the constructor stored, since a mismatched cast throws. The
 * parser methods share state through the MkvParser they cast to. parseMasterElement resets
 * per-element fields, the integer, string and binary methods fill them in, and parseBlockData
 * advances a block state machine that persists in node.blockState between calls.
 */
package unnamed

import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import android.view.View

import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Objects

import kotlinx.coroutines.launch

/**
 * Which of these interfaces work depends on the constructor used, because every implementation
 * reads the same `value` field.
 */
class MultiHolder : AnnotationLookup, SampleReader, RendererFactory, ConnectionCallback, ResultListener, EntryList, ViewObserver, SizedLookup {

    companion object {
        @JvmField
        var instance: MultiHolder? = null

        @JvmField
        val EMPTY_SEGMENT = SegmentInfo(0, false, false, 0, 0)

        /**
         * Synchronized on the companion, so concurrent first calls create only one instance. That
         * instance comes from the constructor that leaves `value` null, so methods casting `value`
         * to a non-null type throw until something assigns it.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): MultiHolder {
            var inst = instance
            if (inst == null) {
                inst = MultiHolder(0.toByte(), false)
                instance = inst
            }
            return inst
        }

        /**
         * Merges two annotation holders. If either one is null or has an empty map, the other is
         * returned as is, not copied, and two nulls give null. Otherwise a new kind-1 holder is
         * built whose map is keyed by each annotation's own annotationClass.
         */
        @JvmStatic
        fun mergeAnnotations(
            tc1: MultiHolder?,
            tc2: MultiHolder?
        ): MultiHolder? {
            // A null holder or null value casts to null here, but a non-map value throws
            // ClassCastException.
            val first = tc1?.value as HashMap<Class<*>?, Annotation>?
            val second = tc2?.value as HashMap<Class<*>?, Annotation>?
            if (tc1 == null || first.isNullOrEmpty()) {
                return tc2
            } else if (tc2 == null || second.isNullOrEmpty()) {
                return tc1
            } else {
                // Entries from tc2 are inserted first and tc1's second, so on a shared key tc1
                // wins. For example, if both hold an annotation of type A, the result keeps tc1's
                // A.
                val map = HashMap<Class<*>?, Annotation>()
                for (it in second.values) {
                    map[it.annotationClass.java] = it
                }
                for (it in first.values) {
                    map[it.annotationClass.java] = it
                }
                return MultiHolder(1.toByte(), map)
            }
        }
    }

    @JvmField
    val kind: Byte

    @JvmField
    var value: Any? = null

    /**
     * A null map gives null, and so does a missing key, through HashMap.get.
     */
    override fun getAnnotation(annotationClass: Class<*>?): Annotation? {
        val annotations = value as HashMap<Class<*>?, Annotation>? ?: return null
        return annotations.get(annotationClass)
    }

    /**
     * Loops until a sample completes, the owner is canceled (returns null), or no plan is left
     * (throws). A plan that is not ready is advanced; a chained plan is pushed to the front of
     * pendingPlans and tried on the next pass, before older plans. A failure from advancing is
     * thrown, and as an IOException it lands in the catch below, where the loop retries while
     * planner.hasNext(null) is true.
     */
    override fun readSample(): ReadResult? {
        // Kept across passes so the exception finally thrown carries every failure seen during
        // this call.
        var accumulatedIOException: IOException? = null
        while (true) {
            // Cancellation is checked before each attempt, including retries after a failure.
            if ((value as SourcePlanner).owner.canceled) {
                Logger2.log("Canceled")
                return null
            }
            try {
                val nextSampleResult = (value as SourcePlanner).nextPlan()
                if (!nextSampleResult.isReady()) {
                    // Advance the plan; a fully failed attempt gets a second, complete advance.
                    var advanceResult = nextSampleResult.advance()

                    if (advanceResult.nextPlan == null && advanceResult.failure == null) {
                        advanceResult = nextSampleResult.advanceFully()
                    }

                    val chainedSource = advanceResult.nextPlan
                    val chainedSourceIOException = advanceResult.failure
                    if (chainedSourceIOException != null) throw chainedSourceIOException
                    if (chainedSource != null) {
                        (value as SourcePlanner).pendingPlans.addFirst(chainedSource)
                        continue
                    }
                }
                return nextSampleResult.complete()
            } catch (e: IOException) {
                // The first failure, e1, becomes the one thrown; later ones, such as e2, are
                // attached to it as suppressed.
                if (accumulatedIOException == null) accumulatedIOException = e else accumulatedIOException.addSuppressed(e)

                // A failure is only rethrown once the planner reports no further plan; until then
                // the loop tries the next plan.
                if (!((value as SourcePlanner).hasNext(null))) throw accumulatedIOException
            }
        }
    }

    override fun getSource(): PlanSource = value as SourcePlanner

    /**
     * Kind 16 gets a KeyedStore and every other kind gets an LruMap, so getEntry and putEntry only
     * work on holders built here with a kind other than 16.
     */
    constructor(b: Byte) {
        kind = b
        value = when (b.toInt()) {
            16 -> KeyedStore(12.toByte())
            else -> LruMap(8, 0.75f, true, 0.toByte())
        }
    }

    /**
     * Leaves `value` null; the caller must assign it before calling any method that casts it.
     */
    constructor(b: Byte, createInstanceOnlyWhenNeeded: Boolean) {
        kind = b
    }

    /**
     * Kind 2. requireNonNull fails at construction rather than later in handleConnectionResult.
     */
    constructor(connection: com.google.android.gms.common.internal.a) {
        kind = 2
        Objects.requireNonNull(connection)
        value = connection
    }

    /**
     * General constructor; `o` is stored unchecked, so its type must match whatever methods the
     * holder is later used through.
     */
    constructor(b: Byte, o: Any?) {
        kind = b
        value = o
    }

    constructor(view: View) {
        kind = 18
        value = view
    }

    /**
     * Kind 17. Wraps each of the source's count entries, in order, with the same first and last
     * indexes, so get(i) is valid for 0 until count; a count of 0 gives an empty array.
     */
    constructor(source: EntrySource, firstEntryIndex: Float, lastEntryIndex: Float) {
        kind = 17
        val count = source.count()
        val messages = arrayOfNulls<ScaledEntry>(count)
        for (i in 0 until count) {
            messages[i] = ScaledEntry(firstEntryIndex, lastEntryIndex, source.entryAt(i))
        }
        value = messages
    }

    /**
     * Matches results to launches by order. pollFirst removes the head of launchedIntentSenders,
     * so each result consumes one pending launch even when its fragment can no longer be found. A
     * result with no pending launch, or whose `who` finds no fragment in fragmentStore, is logged
     * and dropped.
     */
    override fun onIntentSenderResult(rc: Any?) {
        val result = rc as IntentResult
        val manager = value as FragmentRegistry
        val launch = manager.launchedIntentSenders.pollFirst() as PendingLaunch?
        if (launch == null) {
            // The log message concatenates `this`, so it prints this class's toString.
            Log.w("FragmentManager", "No IntentSenders were started for " + this)
            return
        }
        val who = launch.who
        val requestCode = launch.requestCode
        val fragment = manager.fragmentStore.findFragmentByWho(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + who)
            return
        }
        fragment.deliverActivityResult(requestCode, result.resultCode, result.data)
    }

    /**
     * A status code of 0 counts as success and calls N with null and H on the stored connection
     * object. Any other code goes to the failure listener held in z's value; if z is null the
     * failure is not reported.
     */
    override fun handleConnectionResult(status: ConnectionStatus) {
        val success = status.statusCode == 0
        val connectionHandler = value as com.google.android.gms.common.internal.a
        if (success) {
            connectionHandler.N(null, connectionHandler.H)
            return
        }
        val holder = connectionHandler.z
        if (holder != null) {
            (holder.value as ConnectionFailureListener).onConnectionFailed(status)
        }
    }

    /**
     * Calls build() again on every call, so each renderer handle wraps a newly built object.
     */
    override fun createRenderer(): RendererHandle {
        return WrappedRenderer((value as RendererSource).build())
    }

    /**
     * Throws only when an owner is given, the fragment expects a view and its view is still null;
     * a null owner skips the check.
     */
    override fun checkFragmentView(o: Any?) {
        val owner = o as ViewOwner?
        val fragment = value as FragmentState
        if (owner != null && fragment.expectsView && fragment.view == null) {
            throw IllegalStateException("Fragment " + fragment + " did not return a View from onCreateView() or this was called before onCreateView().")
        }
    }

    /**
     * No bounds check beyond the array's own, so an index outside 0 until count throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun get(i: Int): DisplayEntry {
        return (value as Array<ScaledEntry>)[i]
    }

    /**
     * Counts entries in the annotation map, treating a null map as 0.
     */
    override fun size(): Int {
        val ct = value as HashMap<Class<*>?, Annotation>?
        return if (ct == null) 0 else ct.size
    }

    /**
     * Kind 1 prints the annotation map, or "[null]" when it is absent; every other kind uses the
     * default Object string.
     */
    override fun toString(): String {
        return if (kind == 1.toByte()) {
            val ct = value as HashMap<Class<*>?, Annotation>?
            if (ct == null) "[null]" else ct.toString()
        } else {
            super.toString()
        }
    }

    /**
     * getEntry and putEntry both lock the same LruMap instance, so reads and writes from different
     * threads never overlap.
     */
    fun getEntry(str: String): CacheEntry? {
        synchronized(value as LruMap) {
            return (value as LruMap).get(str) as CacheEntry?
        }
    }

    /**
     * The parameter shadows the field, which is why the map is reached through this.value.
     */
    fun putEntry(key: String, value: CacheEntry) {
        synchronized(this.value as LruMap) {
            (this.value as LruMap).put(key, value)
        }
    }

    /**
     * Each plugin has its own preferences file named "plugin-settings-" + pluginName, opened with
     * mode 0 (Context.MODE_PRIVATE). For example, plugin "x" reads the file "plugin-settings-x". A
     * missing key returns null.
     */
    fun getSetting(pluginName: String, settingKey: String): String? {
        val manager = (value as PluginHost).manager
        return manager.context.getSharedPreferences("plugin-settings-" + pluginName, 0).getString(settingKey, null)
    }

    /**
     * A null settingValue removes the key rather than storing null. apply() updates the in-memory
     * preferences at once and writes to disk asynchronously.
     */
    fun setSetting(pluginName: String, settingKey: String, settingValue: String?) {
        val manager = (value as PluginHost).manager
        val editor: SharedPreferences.Editor = manager.context.getSharedPreferences("plugin-settings-" + pluginName, 0).edit()
        if (settingValue == null) {
            editor.remove(settingKey)
        } else {
            editor.putString(settingKey, settingValue)
        }
        editor.apply()
        // A refresh is scheduled only when the plugin is registered, has a descriptor, and that
        // descriptor lists "radio-breaks"; otherwise only the preference changes.
        val record = manager.registry.plugins.get(pluginName) as PluginRecord?
        if (record != null) {
            val descriptor = record.descriptor
            if (descriptor != null && descriptor.capabilities.contains("radio-breaks")) {
                WorkScheduler.scheduleRefresh(manager.context, 15L)
            }
        }
    }

    fun createPeriod(id: PeriodId, allocator: BufferAllocator, startPositionUs: Long): PeriodHandle {
        return (value as PeriodSource).createPeriod(id, allocator, startPositionUs)
    }

    /**
     * A non-null result that is not a Void throws at the cast.
     */
    fun onCompletion(result: Any?) {
        result as Void?
        val task = ((value as CompletionHolder).source as TaskSource).task
        // Marks the task as canceled unless it has already completed.
        synchronized(task.lock) {
            if (task.completed) {
                return
            }
            task.completed = true
            task.canceled = true
        }
        // Runs after the lock is released and only on the transition to completed, so this method
        // flushes listeners at most once per task.
        task.listenerQueue.flush(task)
    }

    /**
     * Returns immediately; dispatch runs later in a coroutine on the manager's scope, so the
     * caller cannot assume the event has been handled.
     */
    fun post(flag: PluginEvent) {
        val notifyHandler = (value as PluginHost).manager

        notifyHandler.scope.launch { notifyHandler.dispatch(flag) }
    }

    /**
     * The error is always logged; it reaches the event dispatcher's handler thread only when a
     * handler exists, otherwise it is just logged.
     */
    fun onAudioSinkError(exception: Exception) {
        Log2.error("MediaCodecAudioRenderer", "Audio sink error", exception)
        val eventDispatcher = (value as SinkAudioRenderer).eventDispatcher
        val handler: Handler? = eventDispatcher.handler
        if (handler != null) {
            handler.post(DispatchRunnable(eventDispatcher, exception, 7.toByte()))
        }
    }

    /**
     * Called at the start of a master element with its offset, id and header size. It resets the
     * MkvParser fields that the element's children will fill in. requireNonNull throws before any
     * state changes if no extractor output has been set.
     */
    @Throws(MediaParseException::class)
    fun parseMasterElement(elementOffset: Long, id: Int, headerSize: Long) {
        val node = value as MkvParser
        Objects.requireNonNull(node.extractorOutput)
        when (id) {
            // Clears the current chapter's display text and language so values from a previous
            // chapter do not carry over.
            128 -> {
                node.currentChapter(id).displayString = null
                node.currentChapter(id).displayLanguage = null
            }
            160 -> {
                // Resets per-block-group flags; element 251 later sets blockHasReferenceBlock and
                // 30114 sets blockDiscardPadding.
                node.blockHasReferenceBlock = false
                node.blockDiscardPadding = 0L
            }
            174 -> {
                // New track entry with its default values.
                val track = TrackInfo()
                track.width = -1
                track.height = -1
                track.bitsPerChannel = -1
                track.displayWidth = -1
                track.displayHeight = -1
                track.displayUnit = 0
                track.projectionType = -1
                track.projectionPoseYaw = 0.0f
                track.projectionPosePitch = 0.0f
                track.projectionPoseRoll = 0.0f
                track.projectionData = null
                track.stereoMode = -1
                track.colorSpace = -1
                track.colorTransfer = -1
                track.colorRange = -1
                track.maxContentLuminance = 1000
                track.maxFrameAverageLuminance = 200
                track.primaryRChromaticityX = -1.0f
                track.primaryRChromaticityY = -1.0f
                track.primaryGChromaticityX = -1.0f
                track.primaryGChromaticityY = -1.0f
                track.primaryBChromaticityX = -1.0f
                track.primaryBChromaticityY = -1.0f
                track.whitePointChromaticityX = -1.0f
                track.whitePointChromaticityY = -1.0f
                track.maxMasteringLuminance = -1.0f
                track.minMasteringLuminance = -1.0f
                track.channelCount = 1
                track.audioBitDepth = -1
                track.pcmEncoding = -1
                track.sampleRate = 8000
                track.codecDelayNs = 0L
                track.seekPreRollNs = 0L
                track.hasColorInfo = false
                track.flagDefault = true
                track.language = "eng"
                // isWebm is copied from the parser, which parseStringElement sets from the doc
                // type, so that element must have been parsed earlier for the track to get the
                // right value.
                node.currentTrack = track
                track.isWebm = node.isWebm
            }
            // Cue fields are only tracked until the seek map has been sent; after that, cue
            // elements are ignored here.
            187 -> if (!node.seekMapSent) {
                node.assertInCues(id)
                node.cueTimeUs = -9223372036854775807L
            }
            19899 -> {
                // -1 marks the seek entry fields as unset until the integer and binary parsers
                // fill them.
                node.seekEntryId = -1
                node.seekEntryPosition = -1L
            }
            20533 -> {
                // assertInTrackEntry throws when no track entry is open, so this element is
                // rejected outside a track.
                node.assertInTrackEntry(id)
                node.currentTrack.hasContentEncryption = true
            }
            408125543 -> {
                val previousOffset = node.segmentContentPosition
                // -1 means no segment has been seen yet. A second segment at the same offset is
                // accepted, while one at a different offset throws.
                if (previousOffset != -1L && previousOffset != elementOffset) {
                    throw MediaParseException.create("Multiple Segment elements not supported", null)
                }
                node.segmentContentPosition = elementOffset
                node.segmentContentSize = headerSize
            }
            475249515 -> if (!node.seekMapSent) {
                node.cuesStarted = true
            }
            // If the cues position is known and the cues seek has not been done yet, a seek to the
            // cues is requested; otherwise the seek map is finished now.
            524531317 -> if (node.cuesContentPosition != -1L && !node.cuesSeekDone) {
                node.seekForCues = true
            } else {
                node.finishSeekMap()
            }
            182 -> {
                // A new chapter atom starts with both times set to the same sentinel that element
                // 187 uses for cueTimeUs, until elements 145 and 146 replace them.
                val atom = ChapterAtom()
                atom.timeStart = -9223372036854775807L
                atom.timeEnd = -9223372036854775807L
                node.currentChapterAtom = atom
            }
            183 -> if (!node.seekMapSent) {
                node.assertInCues(id)
                // Resets the cue point's fields to -1, so elements 240, 241 and 247 start fresh
                // for each cue point.
                node.cueTrack = -1
                node.cueClusterPosition = -1L
                node.cueRelativePosition = -1L
            }
        }
    }

    @Throws(MediaParseException::class)
    fun parseIntegerElement(id: Int, value: Long) {
        val node = this.value as MkvParser
        when (id) {
            136 -> {
                node.assertInTrackEntry(id)
                // Only the value 1 counts as true; any other value clears the flag that the track
                // entry defaults to true.
                node.currentTrack.flagDefault = value == 1L
            }
            137 -> node.currentChapter(id).trackNumber = value
            145 -> node.currentChapter(id).timeStart = value
            146 -> node.currentChapter(id).timeEnd = value
            240 -> if (!node.seekMapSent) {
                node.assertInCues(id)
                // Only the first value per cue point is kept. For example, relative positions 100
                // then 200 leave 100, because element 183 resets the field to -1 once per cue
                // point.
                if (node.cueRelativePosition == -1L) {
                    node.cueRelativePosition = value
                }
            }
            241 -> if (!node.seekMapSent) {
                node.assertInCues(id)
                if (node.cueClusterPosition == -1L) {
                    node.cueClusterPosition = value
                }
            }
            // This element and the others that throw below accept a single value only, except
            // 17029, which accepts 1 or 2; anything else aborts parsing with a
            // MediaParseException.
            20529 -> if (value != 0L) {
                throw MediaParseException.create("ContentEncodingOrder $value not supported", null)
            }
            20530 -> if (value != 1L) {
                throw MediaParseException.create("ContentEncodingScope $value not supported", null)
            }
            29636 -> node.currentChapter(id).uid = value
            29637 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.uid = value
            }
            131 -> {
                val type = value.toInt()
                node.assertInTrackEntry(id)
                // Maps the stored value to another code. For example, 17 becomes 3, and any value
                // not listed becomes -1.
                node.currentTrack.trackType = when (type) {
                    1 -> 2
                    2 -> 1
                    17 -> 3
                    33 -> 5
                    else -> -1
                }
            }
            152 -> node.currentChapter(id).hidden = value == 1L
            // Converted with scaleTimecodeToUs, the same conversion applied to the cluster
            // timecode and to cue times.
            155 -> node.blockDurationUs = node.scaleTimecodeToUs(value)
            159 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.channelCount = value.toInt()
            }
            176 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.width = value.toInt()
            }
            179 -> if (!node.seekMapSent) {
                node.assertInCues(id)
                node.cueTimeUs = node.scaleTimecodeToUs(value)
            }
            186 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.height = value.toInt()
            }
            215 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.number = value.toInt()
            }
            231 -> node.clusterTimecodeUs = node.scaleTimecodeToUs(value)
            238 -> node.blockAdditionalId = value.toInt()
            247 -> if (!node.seekMapSent) {
                node.assertInCues(id)
                node.cueTrack = value.toInt()
            }
            // Seeing the element at all sets the flag; its value is ignored.
            251 -> node.blockHasReferenceBlock = true
            16871 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.blockAddIdType = value.toInt()
            }
            16980 -> if (value != 3L) {
                throw MediaParseException.create("ContentCompAlgo $value not supported", null)
            }
            17029 -> if (value < 1L || value > 2L) {
                throw MediaParseException.create("DocTypeReadVersion $value not supported", null)
            }
            17143 -> if (value != 1L) {
                throw MediaParseException.create("EBMLReadVersion $value not supported", null)
            }
            18401 -> if (value != 5L) {
                throw MediaParseException.create("ContentEncAlgo $value not supported", null)
            }
            18408 -> if (value != 1L) {
                throw MediaParseException.create("AESSettingsCipherMode $value not supported", null)
            }
            // Stored as an absolute position by adding the segment's content position. For
            // example, a value of 500 in a segment at 40 gives 540, so element 408125543 must
            // already have been parsed.
            21420 -> node.seekEntryPosition = value + node.segmentContentPosition
            21432 -> {
                val mode = value.toInt()
                node.assertInTrackEntry(id)
                // Only 0, 1, 3 and 15 are mapped; any other value leaves the stereo mode at the
                // track default of -1.
                when (mode) {
                    0 -> node.currentTrack.stereoMode = 0
                    1 -> node.currentTrack.stereoMode = 2
                    3 -> node.currentTrack.stereoMode = 1
                    15 -> node.currentTrack.stereoMode = 3
                }
            }
            21680 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.displayWidth = value.toInt()
            }
            21682 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.displayUnit = value.toInt()
            }
            21690 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.displayHeight = value.toInt()
            }
            21930 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.flagForced = value == 1L
            }
            21938 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.bitsPerChannel = value.toInt()
            }
            21998 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.maxBlockAdditionId = value.toInt()
            }
            22186 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.codecDelayNs = value
            }
            22203 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.seekPreRollNs = value
            }
            25188 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.audioBitDepth = value.toInt()
            }
            30114 -> node.blockDiscardPadding = value
            30321 -> {
                node.assertInTrackEntry(id)
                // Only 0 to 3 are copied; other values keep the -1 default set when the track
                // entry started.
                when (value.toInt()) {
                    0 -> node.currentTrack.projectionType = 0
                    1 -> node.currentTrack.projectionType = 1
                    2 -> node.currentTrack.projectionType = 2
                    3 -> node.currentTrack.projectionType = 3
                }
            }
            2352003 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.defaultSampleDurationNs = value.toInt()
            }
            2807729 -> node.timecodeScale = value
            21945 -> {
                node.assertInTrackEntry(id)
                // Swaps 1 and 2; any other value leaves colorRange at its default.
                when (value.toInt()) {
                    1 -> node.currentTrack.colorRange = 2
                    2 -> node.currentTrack.colorRange = 1
                }
            }
            21946 -> {
                node.assertInTrackEntry(id)
                val transfer = ColorInfoMapper.mapTransfer(value.toInt())
                // ColorInfoMapper returns -1 for codes it does not map, in which case the track
                // default is kept; the same applies to primaries below.
                if (transfer != -1) {
                    node.currentTrack.colorTransfer = transfer
                }
            }
            21947 -> {
                node.assertInTrackEntry(id)
                val primaries = ColorInfoMapper.mapPrimaries(value.toInt())
                if (primaries != -1) {
                    node.currentTrack.colorSpace = primaries
                }
            }
            21948 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.maxContentLuminance = value.toInt()
            }
            21949 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.maxFrameAverageLuminance = value.toInt()
            }
        }
    }

    @Throws(MediaParseException::class)
    fun parseStringElement(id: Int, value: String?) {
        val node = this.value as MkvParser
        when (id) {
            133 -> node.currentChapter(id).displayString = value
            134 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.codecId = value
            }
            // Only "webm" and "matroska" are accepted, and a null value fails both comparisons and
            // throws. isWebm is true only for "webm".
            17026 -> if ("webm" != value && "matroska" != value) {
                throw MediaParseException.create("DocType $value not supported", null)
            } else {
                node.isWebm = value == "webm"
            }
            17276 -> node.currentChapter(id).displayLanguage = value
            21358 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.name = value
            }
            2274716 -> {
                node.assertInTrackEntry(id)
                // Replaces the "eng" default set when the track entry started.
                node.currentTrack.language = value
            }
        }
    }

    @Throws(MediaParseException::class)
    fun parseBlockData(id: Int, contentsSize: Int, input: SampleInput) {
        val node = (value as MkvParser)
        val varInt = node.varintReader
        val tracks = node.tracks
        val seekIdScratch = node.seekIdScratch
        val scratch = node.scratch
        if (id == 161 || id == 163) {
            if (node.blockState == 0) {
                // Read the track number.
                node.blockTrackNumber = varInt.readUnsignedVarint(input, false, true, 8).toInt()
                node.blockTrackNumberLength = varInt.lastLength
                node.blockDurationUs = -9223372036854775807L
                node.blockState = 1
                scratch.reset(0)
            }
            val track = tracks.get(node.blockTrackNumber) as TrackInfo?
            if (track == null) {
                // A block for an unknown track is skipped past its track number, and the state
                // returns to 0 for the next block.
                input.skipFully(contentsSize - node.blockTrackNumberLength)
                node.blockState = 0
                return
            }
            Objects.requireNonNull(track.output)

            if (node.blockState == 1) {
                // Read the relative timestamp and the flags.
                node.readScratch(input, 3)
                // Bits 1 and 2 of the flags byte give the lacing mode, 0 to 3. For example, flags
                // 0x86 give (0x86 & 6) >> 1 = 3, EBML lacing, and the 0x80 bit marks a 163 block
                // as a keyframe.
                val lacing = (scratch.data[2].toInt() and 6) shr 1
                if (lacing == 0) {
                    node.blockSampleCount = 1
                    var sizes: IntArray? = node.blockSampleSizes
                    if (sizes == null) {
                        sizes = IntArray(1)
                    } else if (sizes.size < 1) {
                        sizes = IntArray(maxOf(sizes.size * 2, 1))
                    }
                    node.blockSampleSizes = sizes
                    // One sample fills the rest of the block after the track number and the 3
                    // header bytes. For example, contentsSize 100 with a 1-byte track number gives
                    // 96.
                    sizes[0] = contentsSize - node.blockTrackNumberLength - 3
                } else {
                    // Read the sample count (plus one).
                    node.readScratch(input, 4)
                    // The byte holds count minus one, so 0x02 means 3 samples. The sizes array
                    // grows by doubling, to at least that count.
                    val sampleCount = (scratch.data[3].toInt() and 0xFF) + 1
                    node.blockSampleCount = sampleCount
                    var sizes: IntArray? = node.blockSampleSizes
                    if (sizes == null) {
                        sizes = IntArray(sampleCount)
                    } else if (sizes.size < sampleCount) {
                        sizes = IntArray(maxOf(sizes.size * 2, sampleCount))
                    }
                    node.blockSampleSizes = sizes
                    if (lacing == 2) {
                        // Fixed-size lacing.
                        val laceSize = contentsSize - node.blockTrackNumberLength - 4
                        val count = node.blockSampleCount
                        // Integer division gives each lace the same share. For example, 96 bytes
                        // across 3 laces gives 32 each; any remainder is dropped.
                        Arrays.fill(sizes, 0, count, laceSize / count)
                    } else {
                        if (lacing == 1) {
                            // Xiph lacing: sizes are sums of bytes, ending at the first byte below 255.
                            var totalSamplesSize = 0
                            var p = 4
                            for (sampleIndex in 0 until node.blockSampleCount - 1) {
                                node.blockSampleSizes[sampleIndex] = 0
                                do {
                                    // p counts the header bytes read into scratch; each
                                    // readScratch call extends it by one byte. For example, bytes
                                    // 255 then 10 give a size of 265.
                                    node.readScratch(input, ++p)
                                    val toAdd = scratch.data[p - 1].toInt() and 0xFF
                                    node.blockSampleSizes[sampleIndex] += toAdd
                                } while (toAdd == 255)
                                totalSamplesSize += node.blockSampleSizes[sampleIndex]
                            }
                            // The last lace has no stored size and takes whatever remains after
                            // the header bytes and the earlier laces.
                            node.blockSampleSizes[node.blockSampleCount - 1] = contentsSize - node.blockTrackNumberLength - p - totalSamplesSize
                        } else if (lacing == 3) {
                            // EBML lacing: the first size is a varint, later ones are signed differences.
                            var totalSamplesSize = 0
                            var p = 4
                            for (sampleIndex in 0 until node.blockSampleCount - 1) {
                                node.blockSampleSizes[sampleIndex] = 0

                                node.readScratch(input, ++p)
                                // A zero first byte has no length-marker bit, so the varint's
                                // width cannot be known.
                                if (scratch.data[p - 1].toInt() == 0) {
                                    throw MediaParseException.create("No valid varint length mask found", null)
                                }
                                var sampleSize = 0L
                                // The highest set bit of the first byte gives the number of extra
                                // bytes. The size is that byte with its marker bit cleared,
                                // followed by the extra bytes. For example, 0x40 0x20 gives extra
                                // = 1 and a size of 32.
                                for (extraBytesSkipped in 0..7) {
                                    val lengthMask = 1 shl (7 - extraBytesSkipped)
                                    if ((scratch.data[p - 1].toInt() and lengthMask) != 0) {
                                        val readPosition = p
                                        p += extraBytesSkipped
                                        node.readScratch(input, p)
                                        sampleSize = (lengthMask.inv() and (scratch.data[readPosition - 1].toInt() and 0xFF)).toLong()
                                        for (offset in readPosition until p) {
                                            sampleSize = (sampleSize shl 8) or (scratch.data[offset].toLong() and 0xFF)
                                        }
                                        if (sampleIndex > 0) {
                                            // Later laces subtract the bias 2^(7*extra+6) - 1 to
                                            // become signed differences. For example, the single
                                            // byte 0x81 gives 1 - 63 = -62, so that lace is 62
                                            // bytes smaller than the previous one.
                                            sampleSize -= (1L shl (extraBytesSkipped * 7 + 6)) - 1L
                                        }
                                        break
                                    }
                                }
                                // Checked before toInt so that an out-of-range size raises a parse
                                // error instead of silently wrapping.
                                if (sampleSize < Int.MIN_VALUE || sampleSize > Int.MAX_VALUE) {
                                    throw MediaParseException.create("EBML lacing sample size out of range.", null)
                                }
                                var size = sampleSize.toInt()
                                if (sampleIndex != 0) {
                                    size += node.blockSampleSizes[sampleIndex - 1]
                                }
                                node.blockSampleSizes[sampleIndex] = size
                                totalSamplesSize += size
                            }
                            node.blockSampleSizes[node.blockSampleCount - 1] = contentsSize - node.blockTrackNumberLength - p - totalSamplesSize
                        } else {
                            throw MediaParseException.create("Unexpected lacing value: $lacing", null)
                        }
                    }
                }

                // Big-endian 16-bit relative time; byte 0 is not masked, so it sign-extends. For
                // example, 0xFF 0xFE gives -2, which is scaled and added to the cluster time.
                val timecode: Int = (scratch.data[1].toInt() and 0xFF) or (scratch.data[0].toInt() shl 8)
                node.blockTimeUs = node.clusterTimecodeUs + node.scaleTimecodeToUs(timecode.toLong())

                // Every block on a track whose type is 1 is a keyframe; otherwise only a 163 block
                // with its 0x80 flag bit set is. A 161 block on another track type gets no
                // keyframe flag here.
                val keyframe: Boolean = (track.trackType == 1) ||
                        (id == 163 && (scratch.data[2].toInt() and 0x80) == 0x80)
                node.blockFlags = (if (keyframe) 1 else 0)
                node.blockState = 2
                node.blockSampleIndex = 0
            }
            if (id == 163) {
                while (node.blockSampleIndex < node.blockSampleCount) {
                    // Each sample is written and committed immediately. Its time adds index *
                    // defaultSampleDurationNs / 1000 to the block time; for example, index 2 with
                    // 20,000,000 ns adds 40,000 us.
                    val s: Int = node.writeSampleData(input, track, node.blockSampleSizes[node.blockSampleIndex], false)
                    node.commitSampleToOutput(
                        track,
                        node.blockSampleIndex * track.defaultSampleDurationNs / 1000 + node.blockTimeUs,
                        node.blockFlags, s, 0
                    )
                    node.blockSampleIndex++
                }
                // Only 163 blocks return to state 0 here. A 161 block stays at state 2, which is
                // the state the 165 branch requires before it accepts additions.
                node.blockState = 0
            } else {
                while (node.blockSampleIndex < node.blockSampleCount) {
                    val sizes = node.blockSampleSizes
                    // Each lace's entry is overwritten with the count returned by writeSampleData.
                    sizes[node.blockSampleIndex] = node.writeSampleData(input, track, sizes[node.blockSampleIndex], true)
                    node.blockSampleIndex++
                }
            }
        } else when (id) {
            // Additions are kept only while a block is in state 2, the additional id is 4 and the
            // track's codec is "V_VP9"; all other additions are skipped. track!! throws if the
            // block's track is no longer in the map.
            165 -> if (node.blockState == 2) {
                val track = tracks.get(node.blockTrackNumber) as TrackInfo?
                val additionalId = node.blockAdditionalId
                val additionalData = node.blockAdditionalData
                if (additionalId != 4 || "V_VP9" != track!!.codecId) {
                    input.skipFully(contentsSize)
                    return
                }
                additionalData.reset(contentsSize)
                input.readFully(additionalData.data, 0, contentsSize)
                if (!node.keepBlockAdditions) {
                    val data = additionalData.data
                    val prefix = AdditionPrefixes.IGNORED_PREFIX
                    if (contentsSize >= prefix.size) {
                        for (i in prefix.indices) {
                            // Data whose start does not match the prefix is kept, and so is data
                            // shorter than the prefix.
                            if (data[i] != prefix[i]) {
                                return
                            }
                        }
                        // Drop additions that start with the ignored prefix.
                        additionalData.reset(0)
                    }
                }
            }
            16877 -> {
                node.assertInTrackEntry(id)
                val p = node.currentTrack
                val type = p.blockAddIdType
                // Extra data is stored only for these two blockAddIdType values; for any other
                // type the bytes are skipped.
                if (type != 1685485123 && type != 1685480259) {
                    input.skipFully(contentsSize)
                } else {
                    p.blockAddIdExtraData = ByteArray(contentsSize)
                    input.readFully(p.blockAddIdExtraData, 0, contentsSize)
                }
            }
            16981 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.sampleStrippedBytes = ByteArray(contentsSize)
                input.readFully(node.currentTrack.sampleStrippedBytes, 0, contentsSize)
            }
            18402 -> {
                val keyId = ByteArray(contentsSize)
                // The key id is read before the track check, so its bytes are consumed even when
                // assertInTrackEntry then throws.
                input.readFully(keyId, 0, contentsSize)
                node.assertInTrackEntry(id)
                node.currentTrack.cryptoData = CryptoInfo(keyId, 1, 0, 0)
            }
            21419 -> {
                // Up to 4 bytes are allowed, because the id is decoded from the 4-byte
                // seekIdScratch.
                if (contentsSize < 0 || contentsSize > 4) {
                    throw MediaParseException.create("SeekID size $contentsSize not supported", null)
                }
                Arrays.fill(seekIdScratch.data, 0.toByte())
                // The bytes are placed at the end of a zeroed 4-byte buffer, so a shorter id gets
                // leading zero bytes before readUnsignedInt reads it.
                input.readFully(seekIdScratch.data, 4 - contentsSize, contentsSize)
                seekIdScratch.setPosition(0)
                node.seekEntryId = seekIdScratch.readUnsignedInt().toInt()
            }
            25506 -> {
                node.assertInTrackEntry(id)
                // The payload is kept as raw bytes on the track; projection data below is handled
                // the same way.
                node.currentTrack.codecPrivate = ByteArray(contentsSize)
                input.readFully(node.currentTrack.codecPrivate, 0, contentsSize)
            }
            30322 -> {
                node.assertInTrackEntry(id)
                node.currentTrack.projectionData = ByteArray(contentsSize)
                input.readFully(node.currentTrack.projectionData, 0, contentsSize)
            }
            else -> throw MediaParseException.create("Unexpected id: $id", null)
        }
    }
}
