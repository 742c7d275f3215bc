/*
 * Runs target.raise() and ends by throwing on every path: whatever raise throws, or the lo thrown
 * after it returns, propagates as the same object.
 */
package unnamed;

public final class GuardedAction extends EpisodeMapper {
    public final BaseTask target;

    public GuardedAction(BaseTask target) {
        this.target = target;
    }

    @Override
    public final void execute() {
        BaseTask target = this.target;
        try {
            target.raise();
            throw new lo();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so t is thrown as is, even a checked exception, without
     * execute declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
