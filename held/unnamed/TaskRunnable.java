/*
 * Runnable that packs one of six deferred tasks into four untyped slots plus a kind byte; run
 * casts the slots back according to that kind. The tasks are: posting a listener wrapper to a
 * media host's executor, computing a result into a listener, attaching a completion listener to a
 * session future, dispatching a request, feeding a future to a consumer, and rendering a snapshot.
 * Three of them do nothing, or complete with null, once the owner or the session implementation
 * reports that it is released.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable
{
    public final Object first;
    public final Object fourth;
    public final Object second;
    public final Object third;
    public final byte kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final MediaHost mediaHost = (MediaHost)this.first;
                final String s = (String)this.second;
                final Bundle bundle = (Bundle)this.third;
                final Callbacks callbacks = (Callbacks)this.fourth;
                mediaHost.executor.execute(new ListenerWrapper(mediaHost, callbacks, s, bundle));
                return;
            }
            case 1: {
                final MediaSessionOwner owner = (MediaSessionOwner)this.first;
                final Listener listener = (Listener)this.second;
                final SessionSnapshot snapshot = (SessionSnapshot)this.third;
                final Message2 message = (Message2)this.fourth;
                // Only RuntimeException is routed to setException; an Error or any other throwable
                // escapes run and leaves the listener unset.
                try {
                    listener.set(owner.computeResult(snapshot, message));
                }
                catch (RuntimeException ex) {
                    listener.setException(ex);
                }
                return;
            }
            case 2: {
                final SessionRegistry sessionRegistry = (SessionRegistry)this.first;
                final SessionSnapshot snapshot = (SessionSnapshot)this.second;
                final AtomicReference atomicReference = (AtomicReference)this.third;
                final Resolver resolver = (Resolver)this.fourth;
                final PendingFuture future = sessionRegistry.impl.obtainFuture(snapshot);
                final CodecWrapper callback = new CodecWrapper(atomicReference, resolver, (byte)2);
                // The listener wraps the future together with a CodecWrapper over the reference
                // and the resolver, and it is registered with DirectExecutor.INSTANCE.
                future.addListener(new Ext(future, callback, (byte)0), DirectExecutor.INSTANCE);
                return;
            }
            case 3: {
                final SessionRegistry sessionRegistry = (SessionRegistry)this.first;
                final RemoteUserKey key = (RemoteUserKey)this.second;
                final SessionSnapshot snapshot = (SessionSnapshot)this.third;
                final RequestOptions options = (RequestOptions)this.fourth;
                // Dispatch is skipped once the session implementation reports that it is released;
                // the request options are passed on as two separate values.
                if (!sessionRegistry.impl.isReleased()) {
                    sessionRegistry.listener.dispatch(key, snapshot, options.primary, options.secondary);
                }
                return;
            }
            case 4: {
                final MediaSessionOwner owner = (MediaSessionOwner)this.first;
                final BaseCompleter completer = (Completer)this.second;
                final EventConsumer consumer = (EventConsumer)this.third;
                final PendingFuture future = (PendingFuture)this.fourth;
                // If the owner is released, the completer is completed with null and the consumer
                // is never called. Otherwise, any Throwable from the consumer, including errors,
                // fails the completer instead of escaping run.
                if (owner.isReleased()) {
                    completer.set(null);
                } else {
                    try {
                        consumer.accept(future);
                        completer.set(null);
                    }
                    catch (Throwable t) {
                        completer.setException(t);
                    }
                }
                return;
            }
            default: {
                final MediaSessionOwner owner = (MediaSessionOwner)this.first;
                final Renderer renderer = (Renderer)this.second;
                final SessionSnapshot snapshot = (SessionSnapshot)this.third;
                final List list = (List)this.fourth;
                if (!owner.isReleased()) {
                    // prepareDispatch runs before render, and neither of them runs after release.
                    owner.prepareDispatch();
                    renderer.render(owner.sessionHandle, snapshot, list);
                }
                return;
            }
        }
    }

    /**
     * Builds a kind-0 task. The string goes into the second slot, the bundle into the third and
     * the callbacks into the fourth, matching the casts in run.
     */
    public TaskRunnable(final MediaHost first, final ControllerKey second, final String third, final Bundle bundle, final Callbacks fourth) {
        this.kind = 0;
        this.first = first;
        this.second = third;
        this.third = bundle;
        this.fourth = fourth;
    }

    /**
     * kind selects the branch that run takes; any value outside 0 to 4, including negative ones,
     * falls through to the rendering branch.
     */
    public TaskRunnable(final Object first, final Object second, final Object third, final Object fourth, final byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
