/*
 * Wraps one of four suspend tasks in a single function object. Each public constructor fixes
 * taskId and fills some of the seven public slots, and invoke dispatches on taskId to a private
 * method that casts those slots back. The four tasks are: caching a media file, running an image
 * request, searching recordings, and updating a plugin manager. The slots are mutable, so
 * reassigning one with the wrong type makes its cast throw at invoke time.
 */
package unnamed

import android.content.ComponentCallbacks
import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Runs one of four suspend tasks, chosen by [taskId], on the arguments held in its slots. */
class MultiTaskCoroutine private constructor(
    private val taskId: Byte,
    var firstArg: Any? = null,
    var secondArg: Any? = null,
    var thirdArg: Any? = null,
    var fourthArg: Any? = null,
    var fifthArg: Any? = null,
    var sixthArg: Any? = null,
    var seventhArg: Any? = null
) : suspend (CoroutineScope) -> Any? {

    /**
     * Task 1 fills the seven slots in parameter order, so thirdArg holds data, which may be null,
     * and sixthArg and seventhArg hold cacheKey and chain.
     */
    constructor(
        resolver: Resolver,
        request: ImageRequest,
        data: Any?,
        options: KeyWithExtras,
        listener: Log2,
        cacheKey: CacheKey?,
        chain: RequestChain?
    ) : this(1.toByte(), resolver, request, data, options, listener, cacheKey, chain)

    constructor(
        cache: MediaUploadCache,
        ref: MediaRef,
        extension: String,
        download: suspend (File) -> Any?
    ) : this(0.toByte(), fourthArg = cache, fifthArg = ref, sixthArg = extension, seventhArg = download)

    constructor(
        manager: PluginManager,
        first: String,
        second: String
    ) : this(3.toByte(), fourthArg = manager, fifthArg = first, seventhArg = second)

    /**
     * Task 2 puts artist in fifthArg and title in sixthArg, the reverse of the parameter order.
     */
    constructor(
        title: String,
        artist: String,
        store: Store
    ) : this(2.toByte(), fifthArg = artist, sixthArg = title, seventhArg = store)

    /**
     * The scope argument is unused, and any taskId other than 0, 1 or 2 runs the plugin update.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (taskId) {
            0.toByte() -> importFile()
            1.toByte() -> resolveRequest()
            2.toByte() -> searchRecording()
            else -> updateAndRelease()
        }
    }

    /**
     * Returns true if the file was already cached, or if it was downloaded, verified and moved
     * into place; otherwise returns false.
     */
    private suspend fun importFile(): Boolean {
        val repo = fourthArg as MediaUploadCache
        val ref = fifthArg as MediaRef

        if (repo.isAlreadyCached(ref)) return true

        repo.cacheDir.mkdirs()
        val tmp = File(repo.cacheDir, "tmp").apply { mkdirs() }
        val part = File(tmp, "${ref.id}.${sixthArg as String}.part")
        // The callback must fill the part file and return a Boolean. Any other result or exception
        // counts as false, except CancellationException, which is rethrown so that cancellation
        // propagates.
        val onProgress = seventhArg as suspend (File) -> Any?

        val ok = runCatching { onProgress(part) as Boolean }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(false)
        // The length and hash must both match ref; otherwise the part file is deleted, so no
        // unverified data stays in tmp.
        if (!ok || part.length() != ref.size || sha256Of(part) != ref.sha256) {
            part.delete()
            return false
        }

        val dest = repo.cachedFileFor(ref)
        if (part.renameTo(dest)) return true

        // Fall back to copying when the rename fails, then drop the temp file.
        return runCatching {
            // copyTo does not overwrite, so an existing destination throws, yields false and
            // leaves the part file behind. The result of delete is ignored.
            part.copyTo(dest)
            part.delete()
        }.isSuccess
    }

    private suspend fun resolveRequest(): LoadedImageResult {
        val downloader = firstArg as Resolver
        val request = secondArg as ImageRequest
        val graphicsContext = fourthArg as KeyWithExtras
        val listener = fifthArg as Log2
        val ctx = downloader.execute(request, thirdArg, graphicsContext, listener) as ConnectionEvent
        val layoutBinder = downloader.systemCallbacks

        // Holding the lock keeps the callbacks from being registered twice. Registration happens
        // only while the weakly held loader is alive and no context is set yet; a collected loader
        // shuts the binder down instead.
        synchronized(layoutBinder) {
            val layoutRef = (layoutBinder.imageLoaderRef as WeakReference<*>).get() as AppImageLoader?
            if (layoutRef != null) {
                if (layoutBinder.context == null) {
                    val appContext = layoutRef.options.context
                    layoutBinder.context = appContext
                    appContext.registerComponentCallbacks(layoutBinder.callbacks as ComponentCallbacks)
                }
            } else {
                layoutBinder.shutdown()
            }
        }

        val cacheService = downloader.memoryCacheService
        val cacheKey = sixthArg as CacheKey?
        var cached = false
        // The entry is written only when there is a key, the request allows cache writes and the
        // image is cacheable. cached stays false when the loader has no memory cache.
        if (cacheKey != null && request.memoryCachePolicy.writeEnabled && ctx.image.isCacheable()) {
            val memoryCache = (cacheService.imageLoader as AppImageLoader).memoryCache
            if (memoryCache != null) {
                val extras = LinkedHashMap<String, Any>()
                extras["coil#is_sampled"] = ctx.isSampled
                val diskCacheKey = ctx.diskCacheKey
                if (diskCacheKey != null) {
                    extras["coil#disk_cache_key"] = diskCacheKey
                }
                val image = ctx.image
                val immutableExtras = toImmutableMap(extras)
                // check throws IllegalStateException on a negative size before the entry is set.
                synchronized(memoryCache.lock) {
                    val size = image.size
                    check(size >= 0L) { "Image size must be non-negative: $size" }
                    memoryCache.strongCache.set(cacheKey, image, immutableExtras, size)
                }
                cached = true
            }
        }

        // The result carries the memory cache key only if an entry was written.
        val chain = seventhArg as RequestChain?
        return LoadedImageResult(
            ctx.image,
            secondArg as ImageRequest,
            ctx.dataSource,
            if (cached) cacheKey else null,
            ctx.diskCacheKey,
            ctx.isSampled,
            chain != null && chain.isPlaceholderCached
        )
    }

    private suspend fun searchRecording(): Any? {
        // Quotes are stripped so they cannot close the quoted terms early; for example, Say "Hi"
        // becomes Say Hi.
        val title = (sixthArg as String).replace("\"", "")
        val artist = (fifthArg as String).replace("\"", "")
        // Title Song with artist Band gives recording:"Song" AND artist:"Band"; a blank artist
        // leaves only the recording term.
        val query = if (artist.isBlank()) "recording:\"$title\""
            else "recording:\"$title\" AND artist:\"$artist\""

        val request = UrlBuilder().apply {
            parse(null, "https://musicbrainz.org/ws/2/recording")
        }.build().newBuilder().apply {
            addQueryParameter("query", query)
            addQueryParameter("fmt", "json")
            addQueryParameter("limit", "5")
        }.build()

        val target = seventhArg as Store
        return target.requestCache.fetch(
            request.url,
            MetadataSource.MUSICBRAINZ,
            BranchingFunction2(query, target, 3.toByte())
        )
    }

    /**
     * The finally block releases the mutex even if update throws.
     */
    private suspend fun updateAndRelease(): Any {
        val repository = fourthArg as PluginManager
        val mutex = repository.mutex
        val oldKey = fifthArg as String
        val newKey = seventhArg as String

        mutex.lock(null)
        try {
            repository.update(oldKey, newKey)
        } finally {
            mutex.unlock(null)
        }
        return Unit
    }
}
