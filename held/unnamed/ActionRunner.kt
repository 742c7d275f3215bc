/*
 * Packs many unrelated one-shot actions into a single zero-argument function. The constructor
 * captures a receiver, an argument and a kind byte, and invoke casts the two objects to the types
 * that kind expects, then runs the matching branch. The kind must agree with the captured objects:
 * a mismatch fails with a ClassCastException only when invoke runs, not at construction. A few
 * branches return a value (a media listing, a descriptor, an HTTP response, a cache budget, a byte
 * count or a Boolean), and every other branch returns Unit.
 */
package unnamed

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.view.textclassifier.TextClassification

import com.garmetix.plugin.api.DownloadFailedException
import com.garmetix.plugin.api.HttpResponse
import com.garmetix.plugin.api.MediaListing
import com.garmetix.plugin.api.NetworkNotAllowedException
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Runs one of several small actions, chosen by [kind], on a captured receiver and argument.
 */
class ActionRunner(
    val receiver: Any?,
    val argument: Any?,
    val kind: Byte
) : () -> Any? {

    /**
     * The scope is not stored; this always builds a kind-22 runner that opens the holder's link
     * through the opener.
     */
    constructor(scope: TextLinkScope, holder: LinkHolder, opener: UriOpener) : this(holder, opener, 22)

    /**
     * Any kind not listed below, including negative bytes, falls to the else branch and must
     * therefore carry a CallbackGuard and a function.
     */
    override fun invoke(): Any? {
        return when (kind.toInt()) {
            0 -> {
                // Clear the in-memory state, then report whether the stored file is a valid, empty version-1 file.
                val x = receiver as HistoryStore
                val y = argument as CompletableDeferred<Boolean>
                x.records.clear()
                x.recordIndex.clear()
                // A missing file, a truncated file or any other read failure becomes false through
                // runCatching; the two booleans are read only to step past them.
                val hasData = if (x.hasFile()) {
                    runCatching {
                        DataInputStream(x.file.openRead().buffered()).use { d ->
                            if (d.readInt() == 1) {
                                d.readBoolean()
                                d.readBoolean()
                                d.readInt() == 0 && d.readInt() == 0 && d.read() == -1
                            } else false
                        }
                    }.getOrDefault(false)
                } else false
                y.complete(hasData)
                Unit
            }
            1 -> {
                // The argument is the link handed to yt-dlp, which is asked for a flat JSON dump
                // (-J) of the link or playlist without resolving each entry.
                val n = (argument as String)
                val req = YoutubeDLRequest(n).apply {
                    addOption("--flat-playlist")
                    addOption("-J")
                    addOption("--extractor-args", "youtube:player_client=android")
                }
                val obj = try {
                    JSONObject(YoutubeDL.getInstance().execute(req).out)
                } catch (t: Exception) {
                    // The message is cut to 120 characters, and DownloadErrors decides from the
                    // original message whether a retry is worthwhile.
                    throw DownloadFailedException(
                        "Could not read the link: ${t.message?.take(120)}",
                        DownloadErrors.isRetryable(t.message)
                    )
                }
                // Without an entries array the whole object is one item parsed with the link;
                // otherwise each entry is parsed with a null link, and entries that are not
                // objects are dropped.
                val arr = obj.optJSONArray("entries")
                MediaListing(
                    obj.optString("title").ifBlank { "Untitled" },
                    obj.optString("uploader").takeIf { it.isNotBlank() },
                    if (arr == null) listOf(MediaEntryParser.parse(obj, n))
                    else (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let { MediaEntryParser.parse(it, null) } }
                )
            }
            2 -> {
                val state = receiver as DownloadState
                val done = argument as () -> Unit
                // done runs only for terminal states; any other state leaves it uncalled.
                if (state is DoneState || state is FailedState) done()
                Unit
            }
            3 -> {
                val prompt = receiver as PromptState
                (argument as ObservableState<Boolean>).value = false
                prompt.onClose()
                Unit
            }
            4 -> {
                // Builds a variant descriptor named by the receiver string, with no element
                // descriptors.
                Descriptors.build(
                    receiver as String,
                    DescriptorKinds.variant,
                    arrayOf<Descriptor>(),
                    DispatchFunction(7, argument as VariantSerializer)
                )
            }
            5 -> {
                val host = receiver as OfflineRadioHost
                val item = argument as QueueItem
                val lastId = host.lastItemId
                val state = host.state
                val id = item.id
                val previous = lastId.value as Long?
                if (previous == null || previous != id) {
                    lastId.value = id
                    host.currentItem = item
                    host.cancelJobs()
                    // Hosting is started only when the style is not Off and the host is neither
                    // serving nor starting; in every other state the item is served directly.
                    if (state.value.style != PlaybackEvent.Off && !state.value.isServing && !state.value.isStarting) {
                        host.startHosting()
                    } else {
                        host.serve(item)
                    }
                }
                Unit
            }
            6 -> {
                val h = receiver as OfflineRadioHost
                val s = argument as PlaybackEvent
                h.cancelJobs()
                // The style is saved under "style" by enum name before the state changes, so it is
                // stored even if teardown below fails.
                h.prefs.edit().putString("style", s.name).apply()
                h.mutableState.value = h.state.value.copy(style = s)
                when {
                    // Off tears down the server, session, connections and discovery. While
                    // serving, the status is refreshed and the current item is served again. If
                    // neither case holds and the host is not already starting, hosting is started.
                    s == PlaybackEvent.Off -> {
                        h.stopServer()
                        h.stopSession()
                        h.connections.closeAll()
                        h.discovery.stop()
                        h.started = !true
                        h.connected = false
                        h.mutableState.value = h.state.value.copy(
                            status = "Offline host off",
                            isServing = false,
                            isStarting = false
                        )
                    }
                    h.state.value.isServing -> {
                        h.mutableState.value = h.state.value.copy(status = h.statusText())
                        h.currentItem?.let { h.serve(it) }
                    }
                    !h.state.value.isStarting -> h.startHosting()
                }
                Unit
            }
            7 -> {
                val attempt = (receiver as PluginHttpBridge)
                val r = argument as NetRequest
                try {
                    NetCall(attempt.client as NetClient, r).execute().use { response ->
                        val body = response.body?.let { responseBody ->
                            val input = responseBody.stream()
                            val out = ByteArrayOutputStream()
                            // The body is read in 64 KiB chunks, and a response with no body
                            // yields an empty array.
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                // Give up once the body would exceed 20 MB.
                                if (out.size() + read > 20 * 1024 * 1024) throw IOException("Response larger than 20 MB")
                                out.write(buffer, 0, read)
                            }
                            out.toByteArray()
                        } ?: ByteArray(0)
                        HttpResponse(response.code, response.headerBlock.asMap(), body)
                    }
                } catch (e: IOException) {
                    // An IOException caused by NetworkNotAllowedException is rethrown as that
                    // cause; any other IOException propagates unchanged.
                    throw (e.cause as? NetworkNotAllowedException) ?: e
                }
            }
            8 -> {
                val c = receiver as DownloadHolder
                val s = argument as String
                val downloads = (c.owner as AppContainer).downloads
                // Prefetching is launched on the downloads scope, so this returns at once without
                // waiting for it.
                downloads.scope.launch { downloads.prefetch(s) }
                Unit
            }
            9 -> {
                val d = receiver as CachePolicyHost
                val dur = (argument as SubtitleOutput).bytesPerSecond
                // Bypass gives no upper limit and a zero second value. Otherwise the budgets are
                // 600 and 180 seconds of data, floored at 4 MiB and 1 MiB. At 10,000 B/s that
                // gives 6,000,000 and 1,800,000. At 1,000 B/s the raw 600,000 and 180,000 are
                // raised to 4,194,304 and 1,048,576.
                if (d.bypassLimits()) {
                    CacheBudget(null, 0L)
                } else {
                    CacheBudget(
                        (600L * dur).coerceAtLeast(4194304L),
                        (dur * 180L).coerceAtLeast(1048576L)
                    )
                }
            }
            10 -> {
                val ui = receiver as InputState
                val go = argument as () -> Unit
                // go runs only when there is text.
                if (ui.text.isNotEmpty()) go()
                Unit
            }
            11 -> {
                (receiver as () -> Unit)()
                FocusHelper.dismiss(argument as FocusHelper)
                Unit
            }
            12 -> {
                val baseClick = receiver as (ActionKind) -> Unit
                val it = argument as ActionKind
                baseClick(it)
                Unit
            }
            13 -> {
                (receiver as (Any?) -> Unit)((argument as OptionItem).value)
                Unit
            }
            14 -> {
                val t = receiver as ConstraintListener
                val c = argument as ConnectivityManager
                // Holding the shared lock makes the removal, the emptiness check and the reset one
                // step for any code that takes the same lock.
                synchronized(SharedNetworkCallback.lock) {
                    val listeners = SharedNetworkCallback.listeners
                    listeners.remove(t)
                    // When the last listener leaves, the shared callback is unregistered and the
                    // cached network state is cleared, so a later registration starts from
                    // nothing.
                    if (listeners.isEmpty()) {
                        LogManager.get().debug(LogTags.networkConstraint, "NetworkRequestConstraintController unregister shared callback")
                        c.unregisterNetworkCallback(SharedNetworkCallback.callback)
                        SharedNetworkCallback.pendingState = null
                        SharedNetworkCallback.activeNetwork = null
                        SharedNetworkCallback.isRegistered = !true
                    }
                }
                Unit
            }
            15 -> {
                (receiver as (Any?) -> Unit)((argument as StyleOption).value)
                Unit
            }
            16 -> {
                val newName = receiver as SerialDescriptorKey
                val c = argument as ContentHolder
                // Nothing happens when the key is unchanged. Otherwise the entries the predicate
                // selects are removed, and the node's owner is told the node changed.
                if (newName != c.key) {
                    c.entries.removeAll(DispatchFunction(19, newName))
                    c.node?.let { it.owner?.onNodeChanged(it, null) }
                }
                Unit
            }
            17 -> {
                val s = receiver as ObservableState<String>
                val m = argument as ObservableState<Boolean>
                // Empties the text and clears the flag together.
                s.value = ""
                m.value = !true
                Unit
            }
            18 -> {
                (receiver as (Any?) -> Unit)(SelectionResolver.resolve(argument as SelectionRequest).value)
                Unit
            }
            19 -> {
                (receiver as InputStream).read(argument as ByteArray)
            }
            20 -> {
                val ctx = receiver as Context
                val r = argument as TextClassification
                // The request code is the text's hash, or 0 without text, so classifications of
                // the same text share a PendingIntent, which FLAG_UPDATE_CURRENT refreshes with
                // the latest intent.
                PendingIntents.sendQuietly(
                    PendingIntent.getActivity(
                        ctx,
                        r.text?.hashCode() ?: 0,
                        r.intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                Unit
            }
            21 -> {
                val scope = receiver as CoroutineScope
                val action = argument as suspend () -> Unit
                // UNDISPATCHED starts the action on the calling thread and runs it until its first
                // suspension before launch returns.
                scope.launch(start = CoroutineStart.UNDISPATCHED) { action() }
                Unit
            }
            22 -> {
                val holder = receiver as LinkHolder
                val opener = argument as UriOpener
                val target = holder.target as LinkTarget
                if (target is UrlTarget) {
                    // Links that no app can open are ignored.
                    try {
                        val url = target.url
                        // A missing handler is turned into IllegalArgumentException so the outer
                        // catch drops it together with any IllegalArgumentException from parsing
                        // or starting the URL; targets that are not URLs are skipped.
                        try {
                            opener.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                            throw IllegalArgumentException("Can't open $url.", e)
                        }
                    } catch (ignored: IllegalArgumentException) {
                    }
                }
                Unit
            }
            23 -> {
                (receiver as ReadOnlyActionHandler).handle((argument as ValueActionEvent).payload)
                Unit
            }
            24 -> {
                // True only when the context has a job that is no longer active; a context without
                // a job gives false.
                val job = (argument as CoroutineContext)[Job]
                job != null && !job.isActive
            }
            25 -> {
                (receiver as SharedPreferences).unregisterOnSharedPreferenceChangeListener(argument as PreferenceListener)
                Unit
            }
            else -> {
                val guard = receiver as CallbackGuard
                val go = argument as () -> Unit
                // go runs only while the guard is still open.
                if (!guard.isClosed()) go()
                Unit
            }
        }
    }
}
