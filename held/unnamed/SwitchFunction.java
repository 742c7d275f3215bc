/*
 * A single Function1 whose classId, fixed at construction, picks one of many unrelated bodies: a
 * fade transition, flag updates on a FlagHolder, formatting a Byte, computing text-deletion ranges
 * from a cursor, splitting a span, editing a message builder, database counts and workspec row
 * loading, Base64 of trimmed text, and a time-label format. The input type each branch expects
 * differs, so passing the wrong type for a classId throws ClassCastException. Ids 0 to 28 have
 * their own branches, and any other id falls to the default, which expects a Pair.
 */
package unnamed;

import computer.iroh.WatchHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

public final class SwitchFunction implements Function1 {
    // Selects which of the bundled lambda bodies this instance runs.
    public final byte classId;

    /**
     * The byte is kept as given; any value outside 0 to 28 selects the default branch.
     */
    public SwitchFunction(byte b) {
        this.classId = b;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object input) {
        switch (this.classId) {
            case 0: {
                // Builds an enter and an exit fade from two separate tween specs and ignores the
                // input.
                EnterAnimation enter = Fades.fadeIn(AnimationSpecs.tween(140, 6, null), 2);
                ExitAnimation exit = Fades.fadeOut(AnimationSpecs.tween(110, 6, null), 2);
                return new ContentTransition(enter, exit);
            }
            case 1: {
                FlagHolder holder = (FlagHolder) input;
                // Marks the holder both dirty and active, changing the input in place.
                holder.dirty = true;
                holder.active = true;
                return Unit.INSTANCE;
            }
            case 2:
                // The input must be a Byte; it becomes the only format argument. Cases 15, 17 and
                // 19 do the same.
                return String.format("", Arrays.copyOf(new Object[]{(Byte) input}, 1));
            case 3: {
                TextCursor cursor = (TextCursor) input;
                String text = cursor.layout.text;
                // Only the low 32 bits of the packed offset are used as the cursor position; for
                // an offset of (5L << 32) | 9 the position is 9.
                int end = (int) (cursor.offset & 0xffffffffL);
                int start;
                // At position 0 nothing precedes the cursor, so start becomes -1 and null is
                // returned.
                if (end > 0) {
                    ClusterFinder finder = AsciiUtil.clusterFinder();
                    if (finder == null) {
                        // With no cluster finder, the step back is one code point, so a surrogate
                        // pair is removed whole rather than split.
                        start = Character.offsetByCodePoints(text, end, -1);
                    } else {
                        start = finder.precedingStart(text, end - 1);
                        // A negative answer from the finder falls back to the same one-code-point
                        // step.
                        if (start < 0) {
                            start = Character.offsetByCodePoints(text, end, -1);
                        }
                    }
                } else {
                    start = -1;
                }
                if (start == -1) {
                    return null;
                }
                // Deletes the characters between start and the cursor, none after it; with
                // position 9 and start 7 the result is SurroundingDeletion(2, 0).
                return new SurroundingDeletion((int) (cursor.offset & 0xffffffffL) - start, 0);
            }
            case 4: {
                TextCursor cursor = (TextCursor) input;
                // Forward deletion covers one code point: with current offset 4 and next 6 the
                // result is SurroundingDeletion(0, 2); -1 means nothing follows and gives null.
                int next = cursor.nextCodePointOffset();
                if (next == -1) {
                    return null;
                }
                return new SurroundingDeletion(0, next - (int) (cursor.currentOffset() & 0xffffffffL));
            }
            case 5: {
                TextCursor cursor = (TextCursor) input;
                // Cases 5 to 8 share one pattern: a null boundary gives null, backward cases put
                // the distance from the boundary to the cursor in the first argument, forward
                // cases put it in the second.
                Number previous = cursor.previousWordBoundary();
                if (previous == null) {
                    return null;
                }
                int value = previous.intValue();
                return new SurroundingDeletion((int) (cursor.currentOffset() & 0xffffffffL) - value, 0);
            }
            case 6: {
                TextCursor cursor = (TextCursor) input;
                Number next = cursor.nextWordBoundary();
                if (next == null) {
                    return null;
                }
                int value = next.intValue();
                return new SurroundingDeletion(0, value - (int) (cursor.currentOffset() & 0xffffffffL));
            }
            case 7: {
                TextCursor cursor = (TextCursor) input;
                // With the cursor at 30 and the previous line boundary at 12, this gives
                // SurroundingDeletion(18, 0).
                Number previous = cursor.previousLineBoundary();
                if (previous == null) {
                    return null;
                }
                int value = previous.intValue();
                return new SurroundingDeletion((int) (cursor.currentOffset() & 0xffffffffL) - value, 0);
            }
            case 8: {
                TextCursor cursor = (TextCursor) input;
                Number next = cursor.nextLineBoundary();
                if (next == null) {
                    return null;
                }
                int value = next.intValue();
                return new SurroundingDeletion(0, value - (int) (cursor.currentOffset() & 0xffffffffL));
            }
            case 9:
                // Cases 9, 20 and 22 ignore the input and only return Unit.
                return Unit.INSTANCE;
            case 10: {
                // Returns the span alone unless its value is a ResultWrapper whose quad has at
                // least one non-null part; then it returns the span followed by a copy over the
                // same start and end carrying the quad's first item.
                Combined span = (Combined) input;
                Object value = span.value;
                if (value instanceof ResultWrapper) {
                    Quad quad = ((ResultWrapper) value).getQuad();
                    if (quad != null && (quad.first != null || quad.second != null || quad.third != null || quad.fourth != null)) {
                        Quad current = ((ResultWrapper) span.value).getQuad();
                        Item4 item4;
                        // The quad is fetched a second time here; if it is null or its first part
                        // is null, a new Item4 with mostly zero and null fields is used instead.
                        if (current == null || (item4 = current.first) == null) {
                            item4 = new Item4(0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null,
                                    null, 65535);
                        }
                        Combined[] spans = new Combined[2];
                        int startIndex = span.startIndex;
                        int endIndex = span.endIndex;
                        spans[0] = span;
                        spans[1] = new Combined(startIndex, endIndex, item4);
                        return CollectionsKt.arrayListOf(spans);
                    }
                }
                return CollectionsKt.arrayListOf(new Combined[]{span});
            }
            case 11: {
                MessageBuilder builder = (MessageBuilder) input;
                Unit unit = Unit.INSTANCE;
                // Stores Unit under the FLAG key, changing the builder in place.
                builder.put(MessageKeys.FLAG, unit);
                return unit;
            }
            case 12: {
                DelegateEvent db = (DelegateEvent) input;
                // Counts tracks of kind 0; an empty result makes step false and the count 0.
                PreparedQuery query = db.prepare("SELECT COUNT(*) FROM tracks WHERE kind = 0");
                int count;
                try {
                    count = query.step() ? (int) query.getLong(0) : 0;
                } finally {
                    // Closing in finally releases the statement even when reading the column
                    // throws.
                    query.close();
                }
                return count;
            }
            case 13: {
                MatchResult result = (MatchResult) input;
                // Trims the match and splits it with StringsKt.Q into parts, which the loop below
                // tests.
                List list = StringsKt.Q(StringsKt.trim(result.getValue(), new char[]{}), new char[]{});
                if (!list.isEmpty()) {
                    // Empty when every part looks like an id.
                    Iterator iterator = list.iterator();
                    // An empty parts list skips the loop and keeps the match; the loop also stops
                    // and keeps the match at the first part that does not look like an id.
                    do {
                        if (!iterator.hasNext()) {
                            return "";
                        }
                    } while (TitleUtils.looksLikeId((String) iterator.next()));
                }
                return result.getValue();
            }
            case 14: {
                String text = (String) input;
                // Trims the text and keeps at most its first 140 characters, then encodes the
                // UTF-8 bytes as URL-safe Base64 without padding; for "  hi " that is "hi", bytes
                // 0x68 0x69, giving "aGk".
                String trimmed = StringsKt.take(StringsKt.trim(text).toString(), 140);
                Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
                byte[] bytes = trimmed.getBytes(Charsets.UTF_8);
                return encoder.encodeToString(bytes);
            }
            case 15:
                return String.format("", Arrays.copyOf(new Object[]{(Byte) input}, 1));
            case 16: {
                // Cases 16 and 18 set only dirty, leaving active and label untouched, unlike cases
                // 1 and 26.
                FlagHolder holder = (FlagHolder) input;
                holder.dirty = true;
                return Unit.INSTANCE;
            }
            case 17:
                return String.format("", Arrays.copyOf(new Object[]{(Byte) input}, 1));
            case 18: {
                FlagHolder holder = (FlagHolder) input;
                holder.dirty = true;
                return Unit.INSTANCE;
            }
            case 19:
                return String.format("", Arrays.copyOf(new Object[]{(Byte) input}, 1));
            case 20:
                return Unit.INSTANCE;
            case 21:
                // Lets MessageDefaults change the builder in place, then returns Unit.
                MessageDefaults.apply((MessageBuilder) input);
                return Unit.INSTANCE;
            case 22:
                return Unit.INSTANCE;
            case 23:
                // Cases 23 and 24 pass the input, a Long or a Unit, straight to WatchHandle and
                // return its result.
                return WatchHandle.w((Long) input);
            case 24:
                return WatchHandle.G((Unit) input);
            case 25:
                // Returns the input itself once it is cast to ProviderHolder.
                return (ProviderHolder) input;
            case 26: {
                FlagHolder holder = (FlagHolder) input;
                holder.dirty = true;
                // Case 26 sets dirty and active like case 1 but also replaces the label.
                holder.label = "";
                holder.active = true;
                return Unit.INSTANCE;
            }
            case 27: {
                DelegateEvent db = (DelegateEvent) input;
                // Loads every workspec row with state 0 whose schedule_requested_at is not -1 and
                // maps each row into a WorkRecord, keeping the query's row order.
                PreparedQuery query = db.prepare("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at<>-1");
                ArrayList list;
                try {
                    // Column positions are looked up once by name before the loop, so each row is
                    // read by index.
                    int idIndex = Checks.columnIndex(query, "");
                    int stateIndex = Checks.columnIndex(query, "state");
                    int workerClassNameIndex = Checks.columnIndex(query, "worker_class_name");
                    int inputMergerClassNameIndex = Checks.columnIndex(query, "input_merger_class_name");
                    int inputIndex = Checks.columnIndex(query, "input");
                    int outputIndex = Checks.columnIndex(query, "output");
                    int initialDelayIndex = Checks.columnIndex(query, "initial_delay");
                    int intervalDurationIndex = Checks.columnIndex(query, "interval_duration");
                    int flexDurationIndex = Checks.columnIndex(query, "flex_duration");
                    int runAttemptCountIndex = Checks.columnIndex(query, "run_attempt_count");
                    int backoffPolicyIndex = Checks.columnIndex(query, "backoff_policy");
                    int backoffDelayDurationIndex = Checks.columnIndex(query, "backoff_delay_duration");
                    int lastEnqueueTimeIndex = Checks.columnIndex(query, "last_enqueue_time");
                    int minimumRetentionDurationIndex = Checks.columnIndex(query, "minimum_retention_duration");
                    int scheduleRequestedAtIndex = Checks.columnIndex(query, "schedule_requested_at");
                    int runInForegroundIndex = Checks.columnIndex(query, "run_in_foreground");
                    int outOfQuotaPolicyIndex = Checks.columnIndex(query, "out_of_quota_policy");
                    int periodCountIndex = Checks.columnIndex(query, "period_count");
                    int generationIndex = Checks.columnIndex(query, "generation");
                    int nextScheduleTimeOverrideIndex = Checks.columnIndex(query, "next_schedule_time_override");
                    int nextScheduleTimeOverrideGenerationIndex = Checks.columnIndex(query, "next_schedule_time_override_generation");
                    int stopReasonIndex = Checks.columnIndex(query, "stop_reason");
                    int traceTagIndex = Checks.columnIndex(query, "trace_tag");
                    int backoffOnSystemInterruptionsIndex = Checks.columnIndex(query, "backoff_on_system_interruptions");
                    int requiredNetworkTypeIndex = Checks.columnIndex(query, "required_network_type");
                    int requiredNetworkRequestIndex = Checks.columnIndex(query, "required_network_request");
                    int requiresChargingIndex = Checks.columnIndex(query, "requires_charging");
                    int requiresDeviceIdleIndex = Checks.columnIndex(query, "requires_device_idle");
                    int requiresBatteryNotLowIndex = Checks.columnIndex(query, "requires_battery_not_low");
                    int requiresStorageNotLowIndex = Checks.columnIndex(query, "requires_storage_not_low");
                    int triggerContentUpdateDelayIndex = Checks.columnIndex(query, "trigger_content_update_delay");
                    int triggerMaxContentDelayIndex = Checks.columnIndex(query, "trigger_max_content_delay");
                    int contentUriTriggersIndex = Checks.columnIndex(query, "content_uri_triggers");
                    list = new ArrayList<>();
                    while (query.step()) {
                        String id = query.getText(idIndex);
                        WorkState state = WorkTypeConverters.intToState((int) query.getLong(stateIndex));
                        String workerClassName = query.getText(workerClassNameIndex);
                        String inputMergerClassName = query.getText(inputMergerClassNameIndex);
                        byte[] inputBlob = query.getBlob(inputIndex);
                        // Input and output blobs are decoded into payload objects through
                        // PayloadCodec.
                        WorkPayload inputData = PayloadCodec.fromBytes(inputBlob);
                        WorkPayload outputData = PayloadCodec.fromBytes(query.getBlob(outputIndex));
                        long initialDelay = query.getLong(initialDelayIndex);
                        long intervalDuration = query.getLong(intervalDurationIndex);
                        long flexDuration = query.getLong(flexDurationIndex);
                        int runAttemptCount = (int) query.getLong(runAttemptCountIndex);
                        BackoffMode backoffMode = WorkTypeConverters.intToBackoffPolicy((int) query.getLong(backoffPolicyIndex));
                        long backoffDelayDuration = query.getLong(backoffDelayDurationIndex);
                        long lastEnqueueTime = query.getLong(lastEnqueueTimeIndex);
                        long minimumRetentionDuration = query.getLong(minimumRetentionDurationIndex);
                        long scheduleRequestedAt = query.getLong(scheduleRequestedAtIndex);
                        // Integer flag columns map to true for any non-zero value and false for 0.
                        boolean runInForeground = (int) query.getLong(runInForegroundIndex) != 0;
                        QuotaPolicy quotaPolicy = WorkTypeConverters.intToOutOfQuotaPolicy((int) query.getLong(outOfQuotaPolicyIndex));
                        int periodCount = (int) query.getLong(periodCountIndex);
                        int generation = (int) query.getLong(generationIndex);
                        long nextScheduleTimeOverride = query.getLong(nextScheduleTimeOverrideIndex);
                        int nextScheduleTimeOverrideGeneration = (int) query.getLong(nextScheduleTimeOverrideGenerationIndex);
                        int stopReason = (int) query.getLong(stopReasonIndex);
                        // trace_tag may be NULL, so it is checked first and stored as null instead
                        // of being read as text.
                        String traceTag = query.isNull(traceTagIndex) ? null : query.getText(traceTagIndex);
                        Number backoffOnInterruptionsValue;
                        // This column has three states: NULL gives null, 0 gives false, any other
                        // value gives true.
                        if (query.isNull(backoffOnSystemInterruptionsIndex)) {
                            backoffOnInterruptionsValue = null;
                        } else {
                            backoffOnInterruptionsValue = (int) query.getLong(backoffOnSystemInterruptionsIndex);
                        }
                        Boolean backoffOnSystemInterruptions = backoffOnInterruptionsValue != null
                                ? Boolean.valueOf(backoffOnInterruptionsValue.intValue() != 0) : null;
                        NetworkKind networkKind = WorkTypeConverters.intToNetworkType((int) query.getLong(requiredNetworkTypeIndex));
                        NetworkRequestSpec networkRequest = WorkTypeConverters.bytesToNetworkRequest(query.getBlob(requiredNetworkRequestIndex));
                        boolean requiresCharging = (int) query.getLong(requiresChargingIndex) != 0;
                        boolean requiresDeviceIdle = (int) query.getLong(requiresDeviceIdleIndex) != 0;
                        boolean requiresBatteryNotLow = (int) query.getLong(requiresBatteryNotLowIndex) != 0;
                        boolean requiresStorageNotLow = (int) query.getLong(requiresStorageNotLowIndex) != 0;
                        long triggerContentUpdateDelay = query.getLong(triggerContentUpdateDelayIndex);
                        long triggerMaxContentDelay = query.getLong(triggerMaxContentDelayIndex);
                        LinkedHashSet contentUriTriggers = WorkTypeConverters.bytesToContentUriTriggers(query.getBlob(contentUriTriggersIndex));
                        // The constraint columns are grouped into one WorkConstraints object that
                        // the record holds.
                        WorkConstraints constraints = new WorkConstraints(networkRequest, networkKind, requiresCharging,
                                requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay,
                                triggerMaxContentDelay, contentUriTriggers);
                        list.add(new WorkRecord(id, state, workerClassName, inputMergerClassName, inputData, outputData,
                                initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffMode,
                                backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt,
                                runInForeground, quotaPolicy, periodCount, generation, nextScheduleTimeOverride,
                                nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions));
                    }
                } finally {
                    // The query is closed even when a converter or the record constructor throws
                    // part way through the rows.
                    query.close();
                }
                return list;
            }
            case 28: {
                DelegateEvent db = (DelegateEvent) input;
                // Counts workspecs with a non-empty content_uri_triggers blob whose state is none
                // of 2, 3 or 5; no row gives 0.
                PreparedQuery query = db.prepare("Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)");
                int count;
                try {
                    count = query.step() ? (int) query.getLong(0) : 0;
                } finally {
                    query.close();
                }
                return count;
            }
            default: {
                Object[] args = new Object[4];
                // The input must be a Pair of a Number in milliseconds and a String label.
                Pair pair = (Pair) input;
                long longValue = ((Number) pair.component1()).longValue();
                String label = (String) pair.component2();
                // Splits the time into minutes, seconds and hundredths.
                long hundredths = longValue / 10L;
                // Example: 125430 ms gives 12543 hundredths, so minutes 12543 / 6000 = 2, seconds
                // 125 % 60 = 5 and hundredths 43; minutes are not capped, so 3600000 ms gives 60.
                args[0] = hundredths / 6000L;
                args[1] = hundredths / 100L % 60L;
                args[2] = hundredths % 100L;
                args[3] = label;
                return String.format("", Arrays.copyOf(args, 4));
            }
        }
    }
}
