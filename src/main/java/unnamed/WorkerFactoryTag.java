/*
 * Holds the WorkManager log tag for WorkerFactory with its prefix applied, computed once when the
 * class loads.
 */
package unnamed;

import androidx.work.Logger;

public abstract class WorkerFactoryTag {

    public static final String tag = Logger.tagWithPrefix("WorkerFactory");

    public static final String getTag() {
        return tag;
    }
}
