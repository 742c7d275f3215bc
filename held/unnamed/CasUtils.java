/*
 * Static helpers, mostly retrying compare-and-set loops over atomic references that hold
 * kotlinx.coroutines list nodes, segments, job state and channel segments. The rest are small
 * utilities: name builders, a table from option ids to parameter keys, hash combiners,
 * map-and-list helpers and log-message builders. None of the methods keeps state between calls.
 */
package unnamed;

import computer.iroh.Connection;
import computer.iroh.Endpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.KotlinNothingValueException;
import kotlin.UInt;
import kotlin.ULong;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.JobNode;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.ChannelSegment;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.internal.ConcurrentLinkedListNode;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Segment;

public abstract class CasUtils {

    public static String connectionName(Connection connection, String str) {
        // Simple class name followed by str; a suffix "#1" gives e.g. "Connection#1" when the
        // runtime class is Connection.
        return connection.getClass().getSimpleName().concat(str);
    }

    public static String endpointName(Endpoint iroh, String str) {
        return iroh.getClass().getSimpleName().concat(str);
    }

    /**
     * Retries compareAndSet as long as the field still reads as the expected value, and returns
     * false once another thread has stored something else. A true result therefore means this call
     * installed the new node. The other CAS helpers below follow the same loop.
     */
    public static boolean compareAndSetNode(AtomicReferenceFieldUpdater updater, ConcurrentLinkedListNode concurrentLinkedListNode, Object obj, ConcurrentLinkedListNode concurrentLinkedListNode2) {
        do {
            if (updater.compareAndSet(concurrentLinkedListNode, obj, concurrentLinkedListNode2)) {
                return true;
            }
        } while (updater.get(concurrentLinkedListNode) == obj);
        return false;
    }

    public static boolean compareAndSetLockFreeNode(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, LockFreeLinkedListNode lockFreeLinkedListNode, LockFreeLinkedListNode lockFreeLinkedListNode2, LockFreeLinkedListNode lockFreeLinkedListNode3) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(lockFreeLinkedListNode, lockFreeLinkedListNode2, lockFreeLinkedListNode3)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(lockFreeLinkedListNode) == lockFreeLinkedListNode2);
        return false;
    }

    public static final boolean hasFlag(int flag, int flags) {
        // Shifts 1 left by u64.C(flag) and tests that bit in flags. Java uses only the low five
        // bits of an int shift count.
        return ((1 << u64.C(flag)) & flags) != 0;
    }

    // Maps an option id to its parameter key
    public static String getParamKey(int i) {
        // Ids outside 1 to 11 reach throw null, which raises a NullPointerException.
        switch (i) {
            case 1:
                return "account_selection_token";
            case 2:
                return "account_selection_state";
            case 3:
                return "allow_multiple";
            case 4:
                return "mimetypes";
            case 5:
                return "file_ids";
            case 6:
                return "trigger_onepick";
            case 7:
                return "allow_folder_selection";
            case 8:
                return "stid";
            case 9:
                return "stids";
            case 10:
                return "stc";
            case 11:
                return "itk";
            default:
                throw null;
        }
    }

    public static int combineHashFloat(int hash, int multiplier, float value) {
        // Computes (Float.hashCode(value) + hash) * multiplier; with hash 1, multiplier 31 and
        // value 0.0f, Float.hashCode gives 0 and the result is 31.
        return (Float.hashCode(value) + hash) * multiplier;
    }

    public static int combineHashLong(long value, int hash, int multiplier) {
        // Same pattern as combineHashFloat, using the ULong hash of value.
        return (ULong.hashCode_impl(value) + hash) * multiplier;
    }

    public static int addUInt(UInt value, int amount) {
        // Int addition wraps, which matches unsigned arithmetic: an unboxed value of -1
        // (0xFFFFFFFF) plus 1 gives 0.
        return UInt.constructor_impl(value.unbox_impl() + amount);
    }

    public static int addRangeEnd(IntRange intRange, int i) {
        return i + intRange.getEndInclusive().intValue();
    }

    public static KotlinNothingValueException noImplError() {
        // The exception is only built and returned, and only if FlowKt.noImpl returns normally.
        FlowKt.noImpl();
        return new KotlinNothingValueException();
    }

    public static void checkIndices(int first, int second, int third, int fourth, int fifth) {
        // Each value is validated separately, in argument order.
        MiscUtils.validate(first);
        MiscUtils.validate(second);
        MiscUtils.validate(third);
        MiscUtils.validate(fourth);
        MiscUtils.validate(fifth);
    }

    public static ArrayList putNewListInLinkedMap(LinkedHashMap map, Object obj) {
        ArrayList arrayList = new ArrayList();
        // Replaces any list already stored under obj. The fresh list is returned so the caller can
        // fill it.
        map.put(obj, arrayList);
        return arrayList;
    }

    public static ArrayList putNewList(Map map, Object obj) {
        ArrayList arrayList = new ArrayList();
        map.put(obj, arrayList);
        return arrayList;
    }

    public static Iterator iterate(Iterable iterable, Function1 function1) {
        // The getClass calls reject null arguments with a NullPointerException; only the
        // iterable's iterator is returned.
        iterable.getClass();
        function1.getClass();
        return iterable.iterator();
    }

    public static ClassCastException classCastError(Object obj) {
        // Null-checks obj, then returns a message-less exception without throwing it.
        obj.getClass();
        return new ClassCastException();
    }

    public static void logWithSuffix(int value, String prefix, String tag) {
        // The message is prefix followed by the number; "count=" and 3 give "count=3".
        Log2.log(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void putPair(int value, HashMap map, String key, int secondValue, String secondKey) {
        // Both ints are autoboxed. If the two keys are equal, the second value overwrites the
        // first.
        map.put(key, value);
        map.put(secondKey, secondValue);
    }

    public static void appendLongWithSeparator(long value, String separator, StringBuilder builder) {
        builder.append((Object) wp0.i(value));
        builder.append(separator);
    }

    public static void logConcat(String prefix, String suffix, String tag) {
        Log2.log(tag, new StringBuilder(prefix).append(suffix).toString());
    }

    public static void logError(String key, String message, String suffix, char flag, Throwable throwable) {
        // The text is key, then message, then suffix, passed with the flag and throwable.
        DebugLog.log(flag, new StringBuilder(key).append(message).append(suffix).toString(), throwable);
    }

    /**
     * Unlike the other CAS loops, this one returns nothing, so the caller cannot tell whether its
     * state was stored.
     */
    public static void casState(AtomicReferenceFieldUpdater updater, JobSupport some, Object expected, Incomplete newCurFinState) {
        do {
            if (updater.compareAndSet(some, expected, newCurFinState)) {
                return;
            }
        } while (updater.get(some) == expected);
    }

    /**
     * Same retry rule on a plain AtomicReference: false only once the reference no longer holds
     * newSeg.
     */
    public static boolean casSegment(AtomicReference currentSeg, Segment newSeg, Segment segment) {
        do {
            if (currentSeg.compareAndSet(newSeg, segment)) {
                return true;
            }
        } while (currentSeg.get() == newSeg);
        return false;
    }

    /**
     * Same rule applied to one slot, init, of the array.
     */
    public static boolean casSegmentAt(AtomicReferenceArray currentSegArr, int init, Segment newSeg, Segment updSeg) {
        do {
            if (currentSegArr.compareAndSet(init, newSeg, updSeg)) {
                return true;
            }
        } while (currentSegArr.get(init) == newSeg);
        return false;
    }

    public static boolean casField(AtomicReferenceFieldUpdater currentSegUpd, Object obj, Object newSeg, Object update) {
        do {
            if (currentSegUpd.compareAndSet(obj, newSeg, update)) {
                return true;
            }
        } while (currentSegUpd.get(obj) == newSeg);
        return false;
    }

    public static boolean casSegmentField(AtomicReferenceFieldUpdater func, Object object, Segment segment, Segment segment2) {
        do {
            if (func.compareAndSet(object, segment, segment2)) {
                return true;
            }
        } while (func.get(object) == segment);
        return false;
    }

    public static boolean casJobNode(AtomicReferenceFieldUpdater obj, JobSupport other, Object jobNode, JobNode n) {
        do {
            if (obj.compareAndSet(other, jobNode, n)) {
                return true;
            }
        } while (obj.get(other) == jobNode);
        return false;
    }

    public static boolean casChannelSegment(AtomicReferenceFieldUpdater sendersCleanup, BufferedChannel channel, Segment p, ChannelSegment n) {
        do {
            if (sendersCleanup.compareAndSet(channel, p, n)) {
                return true;
            }
        } while (sendersCleanup.get(channel) == p);
        return false;
    }
}
