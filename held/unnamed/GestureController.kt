/*
 * Turns pointer and key input into presses that either end early, running m1, or outlast the
 * platform long-press timeout, running callback. Two parallel trackers share one shape: X follows
 * pointer changes through anchorPointer, dragJob and the move flags, while v follows events
 * through lastRelease, tapJob and the release flags. In each tracker, a first down records the
 * press, g1 or h1 is called, and a coroutine is launched that fires callback after the timeout. A
 * matching release goes through commitMove or commitRelease, and leaving the slop or a conflicting
 * change goes through resetGesture. Key presses get their own per-key timers in moveJobs, driven
 * by k1 and l1.
 */
package unnamed

import android.view.KeyEvent
import android.view.ViewConfiguration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

internal class GestureController(
    node: ys3?,
    private var label: String?,
    onTap: (() -> Unit)?,
    private var callback: (() -> Unit)?,
    enabled: Boolean
) : r(node, null, enabled, true, null, null, onTap) {
    /**
     * State for the v path: lastRelease is non-null while a press is tracked, and lastReleaseTime
     * holds the uptime of the last committed release, or -1 when there is none.
     */
    private var lastRelease: gq4? = null
    private var tapJob: Job? = null
    private var tapDelayJob: Job? = null
    private var releaseInProgress = false
    private var releaseCommitted = false
    private var releaseCancelled = false
    private var lastReleaseTime = -1L

    /**
     * State for the X path, mirroring the release fields; the X code dereferences anchorPointer
     * with !! only after finding it non-null.
     */
    private var anchorPointer: af2? = null
    private var dragJob: Job? = null
    private var dragDelayJob: Job? = null
    private var moveInProgress = false
    private var moveCommitted = false
    private var moveCancelled = false
    private var lastMoveTime = -1L

    private var hapticEnabled = true
    /**
     * Per-key jobs keyed by dg5.N of a KeyEvent: k1 stores with g, l1 reads with b and removes
     * with f, and cancelAllJobs cancels and clears both maps.
     */
    private val moveJobs = bt3<Job>(6)
    private val releaseJobs = bt3<tq0>(6)

    /**
     * Hands O, wrapped in f82, to B when both are set, then drops O and clears only the release
     * tracker.
     */
    override fun H() {
        B?.let { source -> O?.let { source.b(f82(it)) } }
        O = null
        resetGesture(false)
    }

    /**
     * Like j1, this cancels only the key jobs; dragJob and tapJob are left to resetGesture and the
     * commit methods.
     */
    override fun R0() {
        cancelAllJobs()
    }

    override fun X(pointers: z12, mode: aq4) {
        val changes = pointers.n
        i1()
        // The r42 handler is built once, on the first batch seen while G is set, and kept in K for
        // later batches.
        if (G && K == null) {
            val handler = r42(this)
            X0(handler)
            K = handler
        }

        if (mode == aq4.Main) {
            val activePointer = anchorPointer
            if (activePointer == null) {
                // A press starts only if some change passes qr2.k, yet the first change becomes
                // the anchor and gets i set, whichever one passed.
                if (changes.none { qr2.k(it) }) return
                val down = changes[0].apply { i = true }
                anchorPointer = down
                if (G) {
                    val delayJob = dragDelayJob
                    if (delayJob != null && delayJob.isActive) {
                        l9.A(this, av0.t) as mg6
                        // a press this soon after the last one is folded into it
                        if (down.b - lastMoveTime < 40L) {
                            moveCancelled = true
                            return
                        }
                        moveInProgress = true
                        dragDelayJob?.cancel()
                        dragDelayJob = null
                    }
                    // This is cleared before the timer starts, so a flag left from an earlier
                    // press cannot make commitMove skip m1.
                    moveCommitted = false
                    g1(down)
                    if (callback != null) {
                        // After the long-press timeout this calls callback and sets moveCommitted.
                        // A release before then reaches commitMove, which cancels the job so
                        // callback never runs and calls m1 instead.
                        dragJob = L0().launch {
                            delay(ViewConfiguration.getLongPressTimeout().toLong())
                            callback?.invoke()
                            if (hapticEnabled) (l9.A(this@GestureController, av0.l) as if4).a(0)
                            moveCommitted = true
                        }
                        return
                    }
                }
                return
            }

            // Once the long press has fired, only a batch where every change has h set and d clear
            // ends the press; any other batch just gets i set on each change.
            if (moveCommitted) {
                if (changes.all { it.h && !it.d }) {
                    val update = changes[0].apply { i = true }
                    commitMove(update.b, anchorPointer!!)
                } else {
                    for (i in changes.indices) changes[i].i = true
                }
                return
            }

            // A release before the timer fires: every change must be not e(), d() and not c().
            if (changes.all { !it.e() && it.d() && !it.c() }) {
                val missing = changes[0].apply { i = true }
                commitMove(missing.b, anchorPointer!!)
                return
            }
            // Any change that already has i set, or whose n34.d distance from the anchor exceeds
            // the f() value, abandons the press. With a value of 8, a distance of -9 has abs 9 and
            // resets; 8 does not.
            val slop = (l9.A(this, av0.t) as mg6).f()
            for (update in changes) {
                val fromAnchor = n34.e(update.c, anchorPointer!!.c)
                if (update.i || abs(n34.d(fromAnchor)) > slop) {
                    resetGesture(true)
                    return
                }
            }
            return
        }

        // In the Final pass, a change with i set that is not the anchor cancels an uncommitted
        // press.
        if (mode == aq4.Final && anchorPointer != null && !moveCommitted) {
            if (changes.any { it.i && it != anchorPointer }) {
                resetGesture(true)
            }
        }
    }

    /**
     * Registers callback under bb5.c with label; the registered lambda reports true.
     */
    override fun a1(receiver: qb5) {
        if (callback != null) {
            receiver.a(bb5.c, e2(label, { callback?.invoke(); true }))
        }
    }

    override fun g0() {
        resetGesture(true)
    }

    override fun j1() {
        cancelAllJobs()
    }

    /**
     * Starts at most one timer per key id, so a repeated key-down while the key is held finds the
     * stored job and returns false.
     */
    override fun k1(event: KeyEvent): Boolean {
        val keyId = dg5.N(event)
        var applied = false
        if (callback != null && moveJobs.b(keyId) == null) {
            moveJobs.g(keyId, L0().launch {
                delay(ViewConfiguration.getLongPressTimeout().toLong())
                callback?.invoke()
            })
            applied = true
        }
        releaseJobs.b(keyId)
        return applied
    }

    /**
     * If the job is still active, the key came up before the timeout, so the job is cancelled and
     * m1 runs. If the job has finished, callback already ran and m1 is skipped. If no job exists,
     * m1 still runs.
     */
    override fun l1(event: KeyEvent) {
        val keyId = dg5.N(event)
        var continuousPress = false
        moveJobs.b(keyId)?.let {
            if (it.isActive) it.cancel() else continuousPress = true
            moveJobs.f(keyId)
        }
        if (!continuousPress) m1()
    }

    /**
     * Clears one tracker only: true selects the X fields, false the v fields, and e1 is told which
     * one.
     */
    fun resetGesture(isMovement: Boolean) {
        if (isMovement) {
            anchorPointer = null
            dragJob?.cancel()
            dragJob = null
            dragDelayJob?.cancel()
            dragDelayJob = null
            moveInProgress = false
            moveCommitted = false
            lastMoveTime = -1L
            moveCancelled = false
        } else {
            lastRelease = null
            tapJob?.cancel()
            tapJob = null
            tapDelayJob?.cancel()
            tapDelayJob = null
            releaseInProgress = false
            releaseCommitted = false
            lastReleaseTime = -1L
            releaseCancelled = false
        }
        e1(isMovement)
    }

    /**
     * A press released early runs m1: the timer is cancelled below and moveCommitted is still
     * false. Released after the timeout, callback has already run, so m1 is skipped. Either way,
     * all press state except lastMoveTime is cleared.
     */
    fun commitMove(uptime: Long, anchor: af2) {
        if (G && !moveCancelled) {
            f1(anchor.c, true)
            lastMoveTime = uptime
            if (!moveCommitted && !moveInProgress) m1()
        }
        anchorPointer = null
        moveCancelled = false
        moveInProgress = false
        dragJob?.cancel()
        dragJob = null
        moveCommitted = false
    }

    /**
     * Mirror of commitMove for the v tracker, passing false to f1.
     */
    fun commitRelease(uptime: Long, anchor: gq4) {
        if (G && !releaseCancelled) {
            f1(anchor.c, false)
            lastReleaseTime = uptime
            if (!releaseCommitted && !releaseInProgress) m1()
        }
        lastRelease = null
        releaseCancelled = false
        releaseInProgress = false
        tapJob?.cancel()
        tapJob = null
        releaseCommitted = false
    }

    /**
     * Touches only the key maps; the pointer and event timers are not cancelled here.
     */
    fun cancelAllJobs() {
        // walk the occupied slots of each map, eight slots per metadata word
        val jobValues = moveJobs.c
        val jobMetadata = moveJobs.a
        val lastJobGroup = jobMetadata.size - 2
        // With fewer than two metadata words there is nothing to walk.
        if (lastJobGroup >= 0) {
            var group = 0
            while (true) {
                var slots = jobMetadata[group]
                if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    // For every group before the last, the difference is negative, its inv is
                    // non-negative and ushr 31 gives 0, so count is 8; for the last group the
                    // difference is 0, inv is -1 and the result is 1, so count is 7.
                    val count = 8 - ((group - lastJobGroup).inv() ushr 31)
                    for (slot in 0 until count) {
                        // A slot byte below 128 marks an occupied slot; value index group*8+slot
                        // matches, and shr 8 moves to the next slot's byte.
                        if ((slots and 0xffL) < 128L) {
                            (jobValues[(group shl 3) + slot] as Job).cancel()
                        }
                        slots = slots shr 8
                    }
                    // Only the last group has a count of 7, so this ends the walk after it.
                    if (count != 8) break
                }
                if (group == lastJobGroup) break
                group++
            }
        }
        // Clearing after cancelling leaves no entries for l1 to find, so a later key-up runs m1.
        moveJobs.c()

        val releaseValues = releaseJobs.c
        val releaseMetadata = releaseJobs.a
        val lastReleaseGroup = releaseMetadata.size - 2
        if (lastReleaseGroup >= 0) {
            var group = 0
            while (true) {
                var slots = releaseMetadata[group]
                if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    val count = 8 - ((group - lastReleaseGroup).inv() ushr 31)
                    for (slot in 0 until count) {
                        if ((slots and 0xffL) < 128L) {
                            (releaseValues[(group shl 3) + slot] as tq0).job.cancel()
                        }
                        slots = slots shr 8
                    }
                    if (count != 8) break
                }
                if (group == lastReleaseGroup) break
                group++
            }
        }
        releaseJobs.c()
    }

    override fun v(
        event: zp4,
        mode: aq4,
        bounds: Long
    ) {
        // The super call runs before this class's own tracking, for every pass.
        super.v(event, mode, bounds)
        if (mode == aq4.Main) {
            if (lastRelease != null) {
                // When event.c is 2, callback runs at once instead of waiting for tapJob, and the
                // press counts as committed.
                val newReleases = event.c == 2
                val states = event.a
                if (newReleases && !releaseCommitted && G && callback != null) {
                    tapJob?.cancel()
                    tapJob = null
                    callback?.invoke()
                    if (hapticEnabled) (l9.A(this, av0.l) as if4).a(0)
                    releaseCommitted = true
                }
                if (releaseCommitted) {
                    if (states.all { xh2.k(it) }) {
                        val s = states[0].apply { a() }
                        commitRelease(s.b, lastRelease!!)
                    } else {
                        states.forEach { it.a() }
                    }
                    return
                }
                // All states passing xh2.j end an uncommitted press through commitRelease, which
                // calls m1.
                if (states.all { xh2.j(it) }) {
                    val s = states[0].apply { a() }
                    commitRelease(s.b, lastRelease!!)
                    return
                }
                // The time is derived from bounds by d1; any state that is c() or out of range by
                // xh2.E abandons the press.
                val time = d1(bounds)
                if (states.any { it.c() || xh2.E(it, bounds, time) }) {
                    resetGesture(false)
                }
                return
            }

            // A new press begins only when vv5.e accepts the event; the first state becomes
            // lastRelease, and the flow then mirrors the pointer path in X.
            if (vv5.e(event, true)) {
                val release = event.a[0].apply { a() }
                lastRelease = release
                if (G) {
                    val delayJob = tapDelayJob
                    if (delayJob != null && delayJob.isActive) {
                        l9.A(this, av0.t) as mg6
                        // a press this soon after the last one is folded into it
                        if (release.b - lastReleaseTime < 40L) {
                            releaseCancelled = true
                            return
                        }
                        releaseInProgress = true
                        tapDelayJob?.cancel()
                        tapDelayJob = null
                    }
                    releaseCommitted = false
                    h1(release)
                    if (callback != null) {
                        tapJob = L0().launch {
                            delay(ViewConfiguration.getLongPressTimeout().toLong())
                            callback?.invoke()
                            if (hapticEnabled) (l9.A(this@GestureController, av0.l) as if4).a(0)
                            releaseCommitted = true
                        }
                        return
                    }
                }
            }
        } else if (mode == aq4.Final && lastRelease != null && !releaseCommitted) {
            if (event.a.any { it.c() && it != lastRelease }) {
                resetGesture(false)
            }
        }
    }
}
