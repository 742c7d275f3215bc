/*
 * Collects the settings for an ImageRequest and turns them into one in build. The builder starts
 * either empty or from an existing request, and build fills each null setting from the
 * ImageDefaults. Build also keeps the raw, unfilled values in RequestOptions. Parameters and
 * source state start read-only; mutableParameters and mutableSource swap in mutable forms, and
 * build copies those again.
 */
package unnamed

import android.content.Context
import kotlin.coroutines.CoroutineContext

class ImageRequestBuilder {

    /**
     * Supplies the fallback for each null setting in build, and always supplies the file system
     * and network policy, which the builder has no field for.
     */
    var defaults: ImageDefaults
    val context: Context
    var data: Any?
    var target: Target2?
    var sourceState: Any?
    var tag: String?

    var parameters: Map<String, Any?>?
    var mapCopied = false

    var cacheKey: String?
    var fetchContext: CoroutineContext?

    var decodeContext: CoroutineContext?

    var transformContext: CoroutineContext?

    var memoryPolicy: CachePolicy?

    var diskPolicy: CachePolicy?

    var sizeResolver: SizeResolver?

    var scale: Scale?

    var precision: Precision?

    constructor(context: Context) {
        this.context = context
        defaults = ImageDefaults.DEFAULT
        data = null
        target = null
        // Source state must be Extras or MutableSourceState; build and mutableSource throw
        // AssertionError for anything else.
        sourceState = Extras.EMPTY
        tag = null
        // Starts as a read-only empty map, with mapCopied still false.
        parameters = emptyMap()
        cacheKey = null
        fetchContext = null
        decodeContext = null
        transformContext = null
        memoryPolicy = null
        diskPolicy = null
        sizeResolver = null
        scale = null
        precision = null
    }

    /**
     * The context and policy fields come from request.options, so they hold that request's
     * unfilled values. A value left null there falls back to the defaults again on the next build.
     */
    constructor(request: ImageRequest, context: Context) {
        this.context = context
        defaults = request.defaults
        data = request.data
        target = request.target
        tag = request.tag
        // The request's map is stored as is, with mapCopied false, so mutableParameters makes a
        // mutable copy before any edit.
        parameters = request.parameters
        cacheKey = request.cacheKey

        val o = request.options
        fetchContext = o.fetchContext
        decodeContext = o.decodeContext
        transformContext = o.transformContext
        memoryPolicy = o.memoryPolicy
        diskPolicy = o.diskPolicy
        sizeResolver = o.sizeResolver
        scale = o.scale
        precision = o.precision

        sourceState = request.sourceState
    }

    fun build(): ImageRequest {
        // A null data becomes EmptyValue.VALUE, so the request always carries a non-null value.
        val data = this.data ?: EmptyValue.VALUE
        val target = this.target
        val tag = this.tag
        // A map the builder may still mutate is copied
        val parameters = if (mapCopied) {
            this.parameters!!.copy()
        } else {
            // An untouched map passes through as is; a null map throws AssertionError.
            this.parameters ?: throw AssertionError()
        }

        val cacheKey = this.cacheKey

        val defaults = this.defaults
        val fileSystem = defaults.fileSystem
        // Each unset context falls back to a differently named default: fetch to
        // interceptorContext, decode to fetcherContext and transform to decoderContext.
        val fetchContext = this.fetchContext ?: defaults.interceptorContext
        val decodeContext = this.decodeContext ?: defaults.fetcherContext
        val transformContext = this.transformContext ?: defaults.decoderContext
        val memoryPolicy = this.memoryPolicy ?: defaults.memoryCachePolicy
        val diskPolicy = this.diskPolicy ?: defaults.diskCachePolicy
        val networkPolicy = defaults.networkCachePolicy

        // Placeholder, error and fallback are always DefaultFactories.NONE.
        val placeholderFactory = DefaultFactories.NONE
        val errorFactory = DefaultFactories.NONE
        val fallbackFactory = DefaultFactories.NONE

        val sizeResolver = this.sizeResolver ?: defaults.sizeResolver
        val scale = this.scale ?: defaults.scale
        val precision = this.precision ?: defaults.precision

        // A MutableSourceState becomes a new Extras built from a copy of its data; plain Extras is
        // used unchanged.
        val sourceState = this.sourceState.let { s ->
            when (s) {
                is MutableSourceState -> Extras(s.data.copy())
                is Extras -> s
                else -> throw AssertionError()
            }
        }

        // The options keep the builder's own values, without defaults applied
        val options = RequestOptions(
            fetchContext = this.fetchContext,
            decodeContext = this.decodeContext,
            transformContext = this.transformContext,
            memoryPolicy = this.memoryPolicy,
            diskPolicy = this.diskPolicy,
            sizeResolver = this.sizeResolver,
            scale = this.scale,
            precision = this.precision,
        )

        // The request gets both the filled and the raw values. For example, with scale unset, the
        // request's scale is defaults.scale while options.scale stays null.
        return ImageRequest(
            context = context,
            data = data,
            target = target,
            tag = tag,
            parameters = parameters,
            cacheKey = cacheKey,
            fileSystem = fileSystem,
            fetchContext = fetchContext,
            decodeContext = decodeContext,
            transformContext = transformContext,
            memoryPolicy = memoryPolicy,
            diskPolicy = diskPolicy,
            networkPolicy = networkPolicy,
            placeholder = placeholderFactory,
            error = errorFactory,
            fallback = fallbackFactory,
            sizeResolver = sizeResolver,
            scale = scale,
            precision = precision,
            sourceState = sourceState,
            options = options,
            defaults = this.defaults,
        )
    }

    /**
     * Plain Extras is wrapped once and the wrapper is stored, so later calls return the same
     * object.
     */
    fun mutableSource(): MutableSourceState = when (val s = sourceState) {
        is MutableSourceState -> s
        is Extras -> MutableSourceState(s).also { sourceState = it }
        else -> throw AssertionError()
    }

    /**
     * The first call swaps in a mutable copy and sets mapCopied; later calls return that same map,
     * and build copies it from then on.
     */
    fun mutableParameters(): MutableMap<String, Any?> {
        if (!mapCopied) {
            parameters = parameters?.toMutableMap() ?: throw AssertionError()
            mapCopied = true
        }
        return parameters as MutableMap<String, Any?>
    }
}
