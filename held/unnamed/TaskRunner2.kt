/*
 * Runs one of many unrelated actions, picked by kind, on a payload cast to the type that action
 * expects. It returns either Unit or the value the action produces. Kinds 0 to 28 each have their
 * own branch, and any other kind treats the payload as a Runnable. A payload of the wrong type for
 * its kind fails with a ClassCastException at the cast. No state is kept besides the two
 * constructor values, so each invoke repeats the action.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.os.Trace
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import com.garmetix.playback.DylaPlaybackService
import java.io.File
import java.net.URI
import java.util.ArrayList
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class TaskRunner2(
    val kind: Byte,
    val payload: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        // Shared float zero, used as the fallback ratio in kind 3 and as the value passed to
        // ScaledJobSource in kind 7.
        val zero = 0.0f
        return when (kind.toInt()) {
            0 -> {
                (payload as ScopeHolder).scope.cancel()
                Unit
            }

            1 -> {
                AppHelpers.handleSink(payload as LocaleSink)
                Unit
            }

            2 -> Unit
            3 -> {
                val state = payload as QueueUpState
                val total = state.total
                // Returns progress as a fraction clamped to 0..1; for example, progress 150 of
                // total 100 gives 1.5, clamped to 1.0, and a total of 0 or less returns zero
                // without dividing.
                if (total > 0) {
                    (state.progress.toFloat() / total).coerceIn(0.0f, 1.0f)
                } else {
                    zero
                }
            }

            4 -> (payload as CachedValue)
            5 -> {
                val holder = payload as ViewHolder
                // The result depends on what SampleStage.isSame returns for two zero arguments: a
                // view-based ActionButton when it returns true, otherwise a normalized value from
                // the view's context.
                val same = SampleStage.isSame(0L, 0L)
                val view = holder.view
                if (same) ActionButton.fromView(view) else Normalizer2.normalize(AppHelpers.fromContext(view.getContext()))
            }

            6 -> (payload as Stream).current()
            7 -> {
                val state = payload as JobSourceState
                ScaledJobSource(state, zero)
            }

            8 -> {
                val store = payload as ArtStore
                File(store.context.getCacheDir(), "covers")
            }

            9 -> {
                val player = payload as PlaylistPlayer
                val stateCode = DylaPlaybackService.stateCode
                player.preloadNeighbors(player.currentIndex, true)
                Unit
            }

            10 -> {
                val file = payload as File
                // The removal runs while holding the uu1.d monitor, so it cannot interleave with
                // other blocks synchronized on that object.
                synchronized(uu1.d) {
                    uu1.c.remove(file.getAbsolutePath())
                }
                Unit
            }

            11 -> {
                (payload as FocusObserver).update()
                Unit
            }

            12 -> {
                val factory = payload as g22
                val context: Context = factory.c
                val name = factory.e
                val helper: SQLiteOpenHelper
                // When a name is given and factory.o is set, the database path goes under the
                // no-backup files directory, and requireNonNull turns a null directory into a
                // NullPointerException; otherwise factory.e goes to f22 unchanged.
                if (name != null && factory.o) {
                    val file = File(
                        Objects.requireNonNull(
                            context.getNoBackupFilesDir(),
                        ),
                        name,
                    )
                    helper = f22(
                        context,
                        file.getAbsolutePath(),
                        eb3(19.toByte()),
                        factory.n,
                        factory.p,
                    )
                } else {
                    helper = f22(context, factory.e, eb3(19.toByte()), factory.n, factory.p)
                }
                // Write-ahead logging is set from factory.r before the helper is returned.
                helper.setWriteAheadLoggingEnabled(factory.r)
                helper
            }

            13 -> (payload as Composer2).build()
            14 -> ContextResolver.resolve((payload as CoroutineScope).getCoroutineContext())
            15 -> {
                val systemService = ((payload as ji).a as View).getContext().getSystemService(
                    "input_method",
                )
                // A null service makes this cast to a non-null type throw.
                systemService as InputMethodManager
            }

            16 -> {
                val systemService2 = ((payload as rg2).e as View).getContext().getSystemService(
                    "input_method",
                )
                systemService2 as InputMethodManager
            }

            17 -> {
                val state = (payload as TableObserverHub).state
                // True when the state is closed or has been invalidated.
                !state.isOpen() || state.isInvalidated()
            }

            18 -> {
                val delegate = (payload as yu2).R
                delegate.p.K = true
                val pending = delegate.q
                if (pending != null) {
                    pending.W0()
                }
                Unit
            }

            19 -> {
                val host = payload as ToggleHost
                // The target is triggered only while host.enabled holds false; a null target does
                // nothing.
                if (!(host.enabled.value as Boolean)) {
                    val target: TargetHandle? = host.target
                    if (target != null) {
                        (target as TargetImpl).trigger()
                    }
                }
                Unit
            }

            20 -> {
                val request = payload as py2
                BaseInputConnection(request.a, false)
            }

            21 -> {
                val store = (payload as u33).a.e as cb3
                // If store.e is set, entry is skipped entirely; otherwise, a second entry (n
                // already true) reports the message through or4.a before store.a runs and n is
                // set.
                if (!store.e) {
                    if (store.n) {
                        or4.a("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                    }
                    store.a()
                    store.n = true
                }
                Unit
            }

            22 -> (payload as NestedScrollHelper).scope
            23 -> (payload as ValueNode).compute()
            24 -> {
                val holder = payload as LazySessionProvider
                holder.provider.provide(holder.key)
            }

            25 -> {
                val context = payload as Context
                File(
                    context.getApplicationContext().getNoBackupFilesDir(),
                    "dyla_listener.preferences_pb",
                )
            }

            26 -> {
                val dispatcher = payload as iz4
                // The field i is cleared before dispatching, and the finally block ends the trace
                // section even if dispatcher.a throws, keeping begin and end paired on this
                // thread.
                dispatcher.i = null
                Trace.beginSection("OnPositionedDispatch")
                try {
                    dispatcher.a()
                } finally {
                    Trace.endSection()
                }
                Unit
            }

            27 -> {
                val source = payload as a25
                val loader: ClassLoader = source.n
                val system = source.o
                // Collects class path roots: each resource named "" that uses the file protocol
                // becomes a pair of system and the mapped directory, and other protocols are
                // dropped.
                val resources = loader.getResources("")
                val urls = Collections.list(resources)
                val directories = ArrayList<Pair<*, *>>()
                for (url in urls) {
                    val pair: Pair<*, *>?
                    if (url.getProtocol() != "file") {
                        pair = null
                    } else {
                        val separator = cc4.e
                        pair = system to yx3.m(File(url.toURI()))
                    }

                    if (pair != null) {
                        directories.add(pair)
                    }
                }

                val manifests = loader.getResources("META-INF/MANIFEST.MF")
                val manifestUrls = Collections.list(manifests)
                val archives = ArrayList<Pair<*, *>>()
                for (url in manifestUrls) {
                    val text = url.toString()
                    var index = -1
                    val pair: Pair<*, *>?
                    if (text.startsWith("jar:file:") && text.indexOf("!").also { index = it } != -1) {
                        val separator = cc4.e
                        pair = ns6.c(
                            yx3.m(File(URI.create(text.substring(4, index)))),
                            system,
                            cx4(18.toByte()),
                        ) to a25.q
                    } else {
                        pair = null
                    }

                    if (pair != null) {
                        archives.add(pair)
                    }
                }

                // Directory entries come first, followed by archive entries.
                directories + archives
            }

            // The callable's result is returned, and any exception it throws propagates to the
            // caller.
            28 -> (payload as Callable<*>).call()
            else -> {
                (payload as Runnable).run()
                Unit
            }
        }
    }
}
