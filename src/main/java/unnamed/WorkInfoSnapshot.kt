/*
 * Holds a flat record of a WorkManager work item and turns it into a WorkInfo. toWorkInfo picks
 * the first progress entry, parses the id, builds a tag set and derives periodicity and the next
 * run time from the scheduling fields. equals and hashCode both cover all seventeen fields, and
 * toString prints them.
 */
package unnamed

import java.util.UUID
import androidx.work.WorkInfo.State as ReferenceState
import androidx.work.Data as DataBag
import androidx.work.Constraints
import androidx.work.BackoffPolicy
import androidx.work.WorkInfo as DownloadRecord
import androidx.work.WorkInfo.PeriodicityInfo
import androidx.work.impl.model.WorkSpec.Companion as ScheduleCalculator

class WorkInfoSnapshot(
    val workId: String,
    val state: ReferenceState,
    val output: DataBag,
    val initialDelay: Long,
    val intervalDuration: Long,
    val flexDuration: Long,
    val constraints: Constraints,
    val runAttemptCount: Int,
    val backoffPolicy: BackoffPolicy,
    val backoffDelayDuration: Long,
    val lastEnqueueTime: Long,
    val periodCount: Int,
    val generation: Int,
    val nextScheduleTimeOverride: Long,
    val stopReason: Int,
    val tags: List<String>,
    val progress: List<DataBag>,
) {
    fun toWorkInfo(): DownloadRecord {
        // Only the first progress entry is used; an empty list gives Data.EMPTY.
        val progressData = if (progress.isNotEmpty()) progress[0] else DataBag.EMPTY
        // UUID.fromString throws IllegalArgumentException when workId is not in UUID form.
        val id = UUID.fromString(workId)
        // The set drops duplicate tags and their order.
        val tagSet = HashSet(tags)
        // An interval of 0 marks one-time work with no periodicity; interval 900000 with flex
        // 300000 gives PeriodicityInfo(900000, 300000).
        val periodicityInfo = if (intervalDuration != 0L) PeriodicityInfo(intervalDuration, flexDuration) else null
        val nextRunTime = if (state == ReferenceState.ENQUEUED) {
            // Inside this branch the state check is always true, so the first argument reduces to
            // runAttemptCount > 0: 0 attempts means not backed off, 2 means backed off. Arguments
            // are positional and must match calculateNextRunTime's order.
            ScheduleCalculator.calculateNextRunTime(
                state == ReferenceState.ENQUEUED && runAttemptCount > 0,
                runAttemptCount,
                backoffPolicy,
                backoffDelayDuration,
                lastEnqueueTime,
                periodCount,
                periodicityInfo != null,
                initialDelay,
                flexDuration,
                intervalDuration,
                nextScheduleTimeOverride,
            )
        } else {
            // Work that is not enqueued gets Long.MAX_VALUE as its next run time.
            Long.MAX_VALUE
        }
        // Arguments are positional and must follow the WorkInfo constructor's order.
        return DownloadRecord(
            id,
            state,
            tagSet,
            output,
            progressData,
            runAttemptCount,
            generation,
            constraints,
            initialDelay,
            periodicityInfo,
            nextRunTime,
            stopReason,
        )
    }

    /**
     * tags and progress are compared as lists, so order and duplicates matter here, even though
     * toWorkInfo turns tags into a set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other !is WorkInfoSnapshot) {
            false
        } else if (this.workId == other.workId &&
            this.state == other.state &&
            this.output == other.output &&
            this.initialDelay == other.initialDelay &&
            this.intervalDuration == other.intervalDuration &&
            this.flexDuration == other.flexDuration &&
            this.constraints == other.constraints &&
            this.runAttemptCount == other.runAttemptCount &&
            this.backoffPolicy == other.backoffPolicy &&
            this.backoffDelayDuration == other.backoffDelayDuration &&
            this.lastEnqueueTime == other.lastEnqueueTime &&
            this.periodCount == other.periodCount &&
            this.generation == other.generation &&
            this.nextScheduleTimeOverride == other.nextScheduleTimeOverride &&
            this.stopReason == other.stopReason &&
            this.tags == other.tags &&
            this.progress == other.progress
        ) {
            true
        } else {
            false
        }
    }

    /**
     * Uses the same fields as equals, folded with multiplier 31, so equal snapshots always get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = workId.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + output.hashCode()
        result = 31 * result + initialDelay.hashCode()
        result = 31 * result + intervalDuration.hashCode()
        result = 31 * result + flexDuration.hashCode()
        result = 31 * result + constraints.hashCode()
        result = 31 * result + runAttemptCount.hashCode()
        result = 31 * result + backoffPolicy.hashCode()
        result = 31 * result + backoffDelayDuration.hashCode()
        result = 31 * result + lastEnqueueTime.hashCode()
        result = 31 * result + periodCount.hashCode()
        result = 31 * result + generation.hashCode()
        result = 31 * result + nextScheduleTimeOverride.hashCode()
        result = 31 * result + stopReason.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + progress.hashCode()
        return result
    }

    override fun toString(): String {
        return "WorkInfoPojo(id=$workId, state=$state, output=$output, initialDelay=$initialDelay, intervalDuration=$intervalDuration, " +
               "flexDuration=$flexDuration, constraints=$constraints, runAttemptCount=$runAttemptCount, backoffPolicy=$backoffPolicy, " +
               "backoffDelayDuration=$backoffDelayDuration, lastEnqueueTime=$lastEnqueueTime, periodCount=$periodCount, generation=$generation, " +
               "nextScheduleTimeOverride=$nextScheduleTimeOverride, stopReason=$stopReason, tags=$tags, progress=$progress)"
    }
}
