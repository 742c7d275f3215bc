package unnamed;

public abstract class WorkerFactoryTag {

    /**
     * Computed once when the class is initialized; getTag always returns the same value.
     */
    public static final String tag = LogTag.forName("WorkerFactory");

    public static final String getTag() {
        return tag;
    }
}
