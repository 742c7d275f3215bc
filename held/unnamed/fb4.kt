/*
 * Holds one value as a snapshot-aware state object: reads and writes go through qk5 against a
 * chain of vk5 records, and the policy e decides when two values count as equal. A write that e
 * judges equivalent to the current value is skipped; any other write updates a record under the
 * qk5.c lock, then qk5.l is called with the snapshot. Parceling supports only three known
 * policies.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

class fb4(
    value: Any?,
    @JvmField val e: wk5,
) : co5(), Parcelable, uk5 {
    @JvmField
    var n: vk5

    init {
        val snapshot = qk5.h()
        // The first record takes snapshot.g() and the value; outside a v42 snapshot a second
        // record with 1L is chained to it.
        n = vk5(snapshot.g(), value).apply {
            if (snapshot !is v42) {
                b = vk5(1L, value)
            }
        }
    }

    override var value: Any?
        get() = (qk5.s(n, this) as vk5).c
        set(value) {
            val current2 = qk5.f(n) as vk5
            if (!e.f(current2.c, value)) {
                val r = n
                val current3 = synchronized(qk5.c) {
                    val snapshot = qk5.h()
                    val current4 =
                        (qk5.n(r, this, snapshot, current2) as vk5)
                    current4.c = value
                    snapshot
                }
                qk5.l(current3, this)
            }
        }

    override fun a(): do5 = n

    override fun d(): wk5 = e

    override fun e(d: do5) {
        n = d as vk5
    }

    /**
     * Returns d1 when e finds the values of d1 and d2 equivalent, otherwise null.
     */
    override fun b(
        d: do5,
        d1: do5,
        d2: do5,
    ): do5? {
        val _d1 = d1 as vk5
        val _d2 = d2 as vk5
        return _d1.takeIf {
            e.f(_d1.c, _d2.c)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        parcel.writeValue(value)
        parcel.writeInt(
            when (e) {
                // The policy is written as 0, 1 or 2; any other policy is passed to ck.n and the
                // method returns.
                lx4.r -> 0
                xi4.W -> 1
                lx4.t -> 2
                else                   -> {
                    ck.n("Only known types of MutableState's " +
                        "SnapshotMutationPolicy are supported")
                    return
                }
            }
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<fb4> =
            eb4()
    }

    override fun toString(): String {
        return "MutableState(value=${
            (qk5.f
                (n) as vk5).c}" +
            ")@${hashCode()}"
    }
}
