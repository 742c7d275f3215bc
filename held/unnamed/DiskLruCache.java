/*
 * Holds four loosely typed fields that different method groups read as different types. The
 * constructor and create build a name-to-property lookup plus an ordered property array, which
 * buildFromBuffer uses with the scanner to fill missing parameters and build an object.
 * appendChunk, copyChunks, drainTo, the merge methods, reset, obtainBuffer and ensureBuffer manage
 * a linked chain of Object arrays, with the total buffered length kept in maxSize. release treats
 * directory as a lock and maxSize as a reference count that quits a HandlerThread at zero.
 */
package unnamed;

import android.os.HandlerThread;

import java.io.File;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Each group of methods reads the four untyped fields as different types, so an instance only
 * works with the methods that match how it was built. The property lookup uses a map and an array.
 * The chunk buffer uses list nodes and a count. The reference count uses a lock, a count and a
 * HandlerThread. The file cache (a directory, byte limit and two maps) is AudioFileCache.
 */
public final class DiskLruCache {

    public Object directory;
    public int maxSize;
    public Object entries;
    public Object lockCounts;

    /**
     * Aliases are registered before own names, so when an alias and a property name collide, the
     * later put of the property name wins. maxSize becomes the property count, and lockCounts
     * keeps every property in its original order, ignored ones included, while ignored ones get no
     * map entry.
     */
    public DiskLruCache(IndexedContext indexedContext, DslTokenScanner dslScanner,
            AlphaCheckEntry[] strategy, boolean caseInsensitive, boolean addAliases) {
        GlobalState state = indexedContext.state;
        this.directory = dslScanner;
        if (caseInsensitive) {
            Locale locale = state.rules.collator;
            this.entries = new CaseInsensitiveMap(locale);
        } else {
            this.entries = new HashMap();
        }
        int n = strategy.length;
        this.maxSize = n;
        this.lockCounts = new AlphaCheckEntry[n];
        int i = 0;
        if (addAliases) {
            for (AlphaCheckEntry a : strategy) {
                if (!a.isIgnored()) {
                    List<ExprProcessor> aliases = a.aliases;
                    // Aliases are looked up once and cached on the property; an empty list is
                    // stored when none are found, so later builds skip the introspector.
                    if (aliases == null) {
                        ov4 introspector = state.getIntrospector();
                        DefiningStructureModifier m = a.getAnnotatedMember();
                        aliases = (m == null) ? null : introspector.C(m);
                        if (aliases == null) {
                            aliases = Collections.emptyList();
                        }
                        a.aliases = aliases;
                    }
                    if (!aliases.isEmpty()) {
                        for (ExprProcessor qn : aliases) {
                            ((HashMap) this.entries).put(qn.name, a);
                        }
                    }
                }
            }
        }
        // Then the properties' own names
        while (i < n) {
            AlphaCheckEntry a = strategy[i];
            ((AlphaCheckEntry[]) this.lockCounts)[i] = a;
            if (!a.isIgnored()) {
                ((HashMap) this.entries).put(a.propertyName.name, a);
            }
            i++;
        }
    }

    /**
     * Works on a new array and leaves the passed one untouched: each unresolved property is
     * replaced by what withValueDeserializer returns, and resolved ones are kept. allowEmpty is
     * passed as the case-insensitivity flag, and aliases are not registered.
     */
    public static DiskLruCache create(IndexedContext indexedContext, DslTokenScanner dslScanner,
            AlphaCheckEntry[] scopedCreatorProps, boolean allowEmpty) {
        int length = scopedCreatorProps.length;
        AlphaCheckEntry[] projections = new AlphaCheckEntry[length];
        for (int i = 0; i < length; i++) {
            AlphaCheckEntry a = scopedCreatorProps[i];
            if (!a.isResolved()) {
                a = a.withValueDeserializer(indexedContext.findContextualValueDeserializer(a.valueType, a));
            }
            projections[i] = a;
        }
        return new DiskLruCache(indexedContext, dslScanner, projections, allowEmpty, false);
    }

    /**
     * Walks the chain from its head in directory, copying each buffered chunk whole and then the
     * first totalSize entries of result. With chunks of 12 and 24 and a totalSize of 5, the copy
     * ends at offset 41, which must equal limit or the mismatch goes to Logger3.fail.
     */
    public final void copyChunks(Object[] result, Object buffers, int limit, int totalSize) {
        BufType curr = (BufType) this.directory;
        int offset = 0;
        for (; curr != null; curr = (BufType) curr.next) {
            Object[] values = (Object[]) curr.data;
            int len = values.length;
            System.arraycopy(values, 0, buffers, offset, len);
            offset += len;
        }
        System.arraycopy(result, 0, buffers, offset, totalSize);
        if ((offset += totalSize) != limit) {
            Logger3.fail(StringBuilders.format("Should have gotten ", limit, offset, " entries, got "));
        }
    }

    /**
     * Keeps the most recently appended chunk in lockCounts for reuse, then empties the chain and
     * zeroes the buffered count.
     */
    public final void reset() {
        BufType buf = (BufType) this.entries;
        if (buf != null) {
            Object[] curr = (Object[]) buf.data;
            this.lockCounts = curr;
        }
        this.entries = null;
        this.directory = null;
        this.maxSize = 0;
    }

    /**
     * The passed array is counted whole: it becomes the new tail, and its full length is added to
     * maxSize. The next array doubles below 16384 entries, grows by a quarter below 262144, and
     * keeps the same size beyond that, so 12 gives 24, 20000 gives 25000 and 300000 gives 300000.
     */
    public final Object[] appendChunk(Object[] curr) {
        BufType buf = new BufType(curr, null, (byte) 26);
        if ((BufType) this.directory == null) {
            this.entries = buf;
            this.directory = buf;
        } else {
            BufType prevBuf = (BufType) this.entries;
            if ((BufType) prevBuf.next != null) {
                Failures.raise();
                return null;
            }
            prevBuf.next = buf;
            this.entries = buf;
        }
        int size = curr.length;
        this.maxSize += size;
        int nextSize = size;
        if (size < 16384) {
            nextSize = size + size;
        } else if (size < 262144) {
            int incr = size >> 2;
            nextSize = size + incr;
        }
        return new Object[nextSize];
    }

    /**
     * Fills every parameter slot still unset in the buffer from the matching creator property,
     * optionally rejects nulls, and then has the scanner build the object from the values array.
     */
    public final Object buildFromBuffer(IndexedContext indexedContext, ii1 buffer) {
        DslTokenScanner b = (DslTokenScanner) this.directory;
        AlphaCheckEntry[] props = (AlphaCheckEntry[]) this.lockCounts;
        
        b.getClass();
        IndexedContext ctx = (IndexedContext) buffer.context;
        BitSet assignedParams = (BitSet) buffer.assigned;
        Object[] values = (Object[]) buffer.values;
        
        // Missing values are tracked either by the BitSet, when one is present, or by the int bits
        // field. In both cases a clear bit at index i means slot i still needs readParam.
        if (buffer.missing > 0) {
            if (assignedParams != null) {
                int len = values.length;
                int ix = 0;
                while (true) {
                    ix = assignedParams.nextClearBit(ix);
                    if (ix >= len) {
                        break;
                    }
                    AlphaCheckEntry creatorProp = props[ix];
                    Object value = buffer.readParam(creatorProp);
                    values[ix] = value;
                    ix++;
                }
            } else {
                // One bit per parameter; a clear bit means the value is still missing
                int mask = buffer.bits;
                int ix = 0;
                int len = values.length;
                // With three values and bits 0b101, only index 1 has a clear bit, so only props[1]
                // is read; the mask shifts right once per index.
                while (ix < len) {
                    if ((mask & 0x1) == 0) {
                        AlphaCheckEntry creatorProp = props[ix];
                        Object value = buffer.readParam(creatorProp);
                        values[ix] = value;
                    }
                    ix++;
                    mask >>= 1;
                }
            }
        }
        // This check runs after the fill, so values supplied by readParam are checked too. The
        // first null slot reports a mapping error that names the property and its index.
        if (ctx.isEnabled(ya1.FAIL_ON_NULL_CREATOR_PROPERTIES)) {
            int len = props.length;
            for (int i = 0; i < len; i++) {
                if (values[i] == null) {
                    AlphaCheckEntry creatorProp = props[i];
                    Object[] args = { creatorProp.propertyName.name, Integer.valueOf(i) };
                    String msg = "Null value for creator property '%s' (index %d); `DeserializationFeature.FAIL_ON_NULL_FOR_CREATOR_PARAMETERS` enabled";
                    ctx.reportMappingError(creatorProp, msg, args);
                    throw null;
                }
            }
        }
        Object bean = b.createFromValues(indexedContext, values);
        if (bean != null) {
            ObjectIdValue objectIdInfo = (ObjectIdValue) buffer.idInfo;
            if (objectIdInfo != null) {
                Object id = buffer.idValue;
                if (id != null) {
                    indexedContext.findObjectId(id, (i14) objectIdInfo.generator).getClass();
                    throw null;
                } else {
                    String msg = "No Object Id found for an instance of " + AnnotationCache.describeType(bean)
                            + ", to assign to property '" + objectIdInfo.name + "'";
                    indexedContext.reportMappingError((AlphaCheckEntry) objectIdInfo.property, msg);
                    throw null;
                }
            } else {
                // Without object-id info, each linked pending property is assigned onto the new
                // object in list order.
                for (PropertyLink curr = (PropertyLink) buffer.links; curr != null; curr = (PropertyLink) curr.next) {
                    curr.assign(bean);
                }
            }
        }
        return bean;
    }

    /**
     * Appends all buffered entries to list in chain order, then the first totalSize entries of
     * result, and then resets so the tail array can be reused.
     */
    public final void drainTo(Object[] result, int totalSize, ArrayList list) {
        BufType buf = (BufType) this.directory;
        while (true) {
            int i = 0;
            if (buf == null) {
                break;
            }
            Object[] curr = (Object[]) buf.data;
            int len = curr.length;
            while (i < len) {
                list.add(curr[i]);
                i++;
            }
            buf = (BufType) buf.next;
        }
        for (int i = 0; i < totalSize; i++) {
            list.add(result[i]);
        }
        reset();
    }

    /**
     * The new array holds the maxSize buffered entries plus limit entries from buffers. With 36
     * buffered and a limit of 5 it has 41 slots, which matches the check in copyChunks.
     */
    public final Object[] mergeBuffered(int limit, Object[] buffers) {
        Object[] newArray = new Object[this.maxSize + limit];
        copyChunks(buffers, newArray, newArray.length, limit);
        reset();
        return newArray;
    }

    public final Object[] mergeBufferedTyped(Object[] result, int totalSize, Class valueType) {
        // Array.newInstance gives an array whose runtime type is valueType[], so callers can cast
        // it; storing an element of another type throws ArrayStoreException.
        Object[] buffers = (Object[]) Array.newInstance(valueType, this.maxSize + totalSize);
        copyChunks(result, buffers, buffers.length, totalSize);
        reset();
        return buffers;
    }

    public final AlphaCheckEntry findByName(String name) {
        return (AlphaCheckEntry) ((HashMap) this.entries).get(name);
    }

    /**
     * Uses directory as the lock and maxSize as a reference count, and gives Preconditions2.check
     * whether the count is positive before it drops. When the count reaches zero, the
     * HandlerThread in lockCounts is quit and dropped along with entries.
     */
    public final void release() {
        synchronized (this.directory) {
            boolean condition = this.maxSize > 0;
            Preconditions2.check(condition);
            int newCount = this.maxSize - 1;
            this.maxSize = newCount;
            if (newCount == 0) {
                HandlerThread t = (HandlerThread) this.lockCounts;
                if (t != null) {
                    t.quit();
                    this.lockCounts = null;
                    this.entries = null;
                }
            }
        }
    }

    /**
     * Reuses the array that reset left in lockCounts, or creates a 12-slot one when none exists.
     */
    public final Object[] obtainBuffer() {
        reset();
        Object[] buffer = (Object[]) this.lockCounts;
        if (buffer == null) {
            buffer = new Object[12];
            this.lockCounts = buffer;
        }
        return buffer;
    }

    /**
     * Replaces the reusable array when it is missing or shorter than limit, giving it at least 12
     * slots, then copies the first limit entries of buffers into its start. A limit of 20 with a
     * 12-slot array gives a new 20-slot one.
     */
    public final Object[] ensureBuffer(int limit, Object[] buffers) {
        reset();
        Object[] newArray = (Object[]) this.lockCounts;
        if (newArray == null || newArray.length < limit) {
            newArray = new Object[Math.max(12, limit)];
            this.lockCounts = newArray;
        }
        System.arraycopy(buffers, 0, newArray, 0, limit);
        return (Object[]) this.lockCounts;
    }

    public final ii1 newBuffer(dq2 parser,
            IndexedContext indexedContext, ObjectIdValue objectIdInfo) {
        // maxSize here is the creator-property count set by the constructor, so the buffer gets
        // one slot per property.
        return new ii1(parser, indexedContext, this.maxSize, objectIdInfo);
    }

    /**
     * Leaves directory null and maxSize 0, which is the empty-chain state appendChunk checks for.
     */
    public DiskLruCache() {}
}
