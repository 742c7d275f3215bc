package unnamed

import com.garmetix.analysis.LibraryAnalysisWorker
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

// Opens a text input session on the owner's view and keeps it in the holder until the session ends.
internal suspend fun CoroutineScope.runTextInputSession(
    owner: qb,
    onSessionCreated: ((py2) -> Unit)?,
    holder: ra,
    factory: fy2,
): Nothing {
    val connection = rg2(owner.c)
    val session = py2(owner.c, oa(factory), connection)
    if (tr5.a) {
        launch(block = na(holder, connection, null, 0.toByte()) as suspend CoroutineScope.() -> Unit)
    }
    onSessionCreated?.invoke(session)
    holder.c = session
    try {
        owner.a(session)
    } finally {
        // Runs even when the session throws or is cancelled, so the holder never keeps a finished
        // session.
        holder.c = null
    }
}

// Collects the updates of the observed state; the text state is released when collection ends.
internal suspend fun collectTextInputUpdates(
    textState: oy2,
    source: ut3<*>,
    service: rz5,
    field: az5,
    input: id2,
) {
    try {
        val updates = flow(q21(nz0(source, 0.toByte()), null) as suspend FlowCollector<Any?>.() -> Unit)
        updates.collect(oz0(textState, service, field, input))
    } finally {
        l9.B(textState)
    }
}

// Brings the cursor rectangle into view; without text a one-pixel-wide line of default height is used.
internal suspend fun bringCursorIntoView(
    requester: uz,
    selection: lz5,
    textState: oy2,
    layoutHolder: d06,
    offsetMapping: r34,
) {
    val style = textState.a
    val layout = layoutHolder.a
    val offset = offsetMapping.b(m06.e(selection.b))
    val rect = if (offset < layout.a.a.e.length) {
        layout.b(offset)
    } else if (offset != 0) {
        layout.b(offset - 1)
    } else {
        val size = yx5.a(style.b, style.d, style.e)
        // The height comes from the low 32 bits of the packed size.
        gz4(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
    }
    requester.a(rect)
}

// Forwards the flow into the producer while the lifecycle is at least in the given state.
internal suspend fun du4.forwardWhileAtLeast(
    lifecycle: r33,
    minState: d33,
    context: CoroutineContext,
    source: Flow<*>,
) {
    val block = o(context, source, this, null, 2.toByte())
    // Checked before the DESTROYED return, so an INITIALIZED argument always fails.
    require(minState != d33.INITIALIZED) {
        "repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state."
    }
    if (lifecycle.h == d33.DESTROYED) {
        return
    }
    coroutineScope(qa(lifecycle, minState, block, null, 1.toByte()) as suspend CoroutineScope.() -> Unit)
}

// Sends the items to the channel until the worker is stopped; the channel is closed either way.
internal suspend fun <T> runLibraryScan(items: List<T>, worker: LibraryAnalysisWorker, channel: Channel<T>) {
    try {
        for (item in items) {
            if (worker.isStopped) {
                break
            }
            channel.send(item)
        }
    } finally {
        // Closing here ends the receiver's loop whether the scan finished, stopped or failed.
        channel.close()
    }
}

// Shows the pending message in the snackbar host, then clears it.
internal suspend fun showPendingMessage(message: ut3<String?>, snackbarHost: ik5, model: MessageModel) {
    val value = message.value ?: return
    snackbarHost.a(gk5(value))
    // Reached only once the host call returns; if it throws, the message stays pending.
    model.pendingMessage.value = null
}

// Registers the recomposer as running for this job, runs the block and unregisters it afterwards.
internal suspend fun CoroutineScope.runRecomposer(recomposer: az4, block: zy4, frameClock: hq3) {
    val job = this.coroutineContext.job
    synchronized(recomposer.c) {
        val cause = recomposer.e
        if (cause != null) {
            throw cause
        }
        // States order up to ShuttingDown, so that state and any lower one refuse a start.
        if ((recomposer.u.value as xy4) <= xy4.ShuttingDown) {
            throw IllegalStateException("Recomposer shut down")
        }
        if (recomposer.d != null) {
            throw IllegalStateException("Recomposer already running")
        }
        // Set under the lock, so a second concurrent start fails with "already running".
        recomposer.d = job
        if (recomposer.C() != null) {
            bu0.a("called outside of runRecomposeAndApplyChanges")
        }
    }
    val observer = u(8.toByte(), recomposer)
    qk5.b(qk5.a)
    synchronized(qk5.c) {
        qk5.h = qk5.h.plus(observer)
    }
    val handle = e4(6.toByte(), observer)
    val info = recomposer.y
    // Appends the info to the shared linked set, retrying until the swap succeeds.
    while (true) {
        val current = az4.z.value as yd4
        val end = xi4.L
        val links = current.n
        val updated = if (links.containsKey(info)) {
            current
        } else if (current.isEmpty()) {
            // In an empty set info is both first and last, and both of its links point to the end
            // marker.
            yd4(info, info, links.b(info, e53(end, end)))
        } else {
            val last = current.e
            val lastLink = links.get(last)!! as e53
            // The old last entry now points forward to info, and info points back to it and
            // forward to the end marker.
            yd4(current.c, info, links.b(last, e53(lastLink.a, info)).b(info, e53(last, end)))
        }
        // Same instance means info was already linked, so no swap is needed; a failed
        // compare-and-set means another thread changed the set, so the loop rebuilds from the new
        // value.
        if (current === updated || az4.z.compareAndSet(current, updated)) {
            break
        }
    }
    try {
        val compositions = synchronized(recomposer.c) {
            recomposer.H()
        }
        for (i in 0 until compositions.size) {
            for (element in (compositions[i] as tu0).q.n) {
                val scope = element as? ty4
                if (scope != null) {
                    scope.a?.c(scope, null)
                }
            }
        }
        coroutineScope(xz(block, frameClock, null, 7.toByte()) as suspend CoroutineScope.() -> Unit)
    } finally {
        handle.b()
        synchronized(recomposer.c) {
            // The job is cleared only if it is still this one, so a run that never registered
            // cannot unregister another.
            if (recomposer.d === job) {
                recomposer.d = null
            }
            if (recomposer.C() != null) {
                bu0.a("called outside of runRecomposeAndApplyChanges")
            }
        }
        ih2.H(recomposer.y)
    }
}

// Runs the gesture handler on the pointer input scope.
internal suspend fun CoroutineScope.runGestureDetection(pointerScope: lq4, state: ny5, controller: gf4, listener: us4) {
    l9.m(pointerScope, ov5(this, state, controller, listener, null))
}
