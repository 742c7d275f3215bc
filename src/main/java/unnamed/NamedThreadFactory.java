/*
 * Creates unstarted threads named from a fixed prefix, with mode choosing the variant. Mode 0
 * gives a daemon named by the prefix, and mode 1 a daemon named "plugin-" plus the prefix at
 * priority 4. Any other value gives a plain thread that takes its daemon status and priority from
 * the thread that created it.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    /**
     * This byte chooses the naming and daemon mode, not the thread priority
     * directly.
     */
    public final byte mode;
    public final String prefix;

    public NamedThreadFactory(final String prefix, final byte mode) {
        this.mode = mode;
        this.prefix = prefix;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        final byte mode = this.mode;
        final String prefix = this.prefix;
        switch (mode) {
            case 0: {
                final Thread thread = new Thread(runnable, prefix);
                thread.setDaemon(true);
                return thread;
            }
            case 1: {
                final Thread thread = new Thread(runnable, "plugin-" + prefix);
                thread.setDaemon(true);
                thread.setPriority(4);
                return thread;
            }
            default: {
                return new Thread(runnable, prefix);
            }
        }
    }
}
