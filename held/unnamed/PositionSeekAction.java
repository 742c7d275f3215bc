/*
 * Carries one long value to two kinds of consumer. accept passes it straight to a SeekTarget, and
 * invoke posts it as a PositionUpdateTask on the session dispatcher's handler.
 */
package unnamed;

import android.os.Handler;

public final class PositionSeekAction implements Bindable, EventConsumer {
    public final long newGains;

    public PositionSeekAction(long newGains) {
        this.newGains = newGains;
    }

    @Override
    public void accept(Object obj) {
        ((SeekTarget) obj).update(this.newGains);
    }

    @Override
    public void invoke(Object obj) {
        SessionEvent sessionEvent = (SessionEvent) obj;
        SessionState sessionState = sessionEvent.session;
        // only the currently active event is forwarded
        if (sessionEvent == sessionState.active) {
            MultiHolder multiHolder = sessionState.holder;
            // With no holder the value is dropped. When there is a holder but no handler,
            // pendingUpdate is still set but nothing is posted.
            if (multiHolder != null) {
                BoxedValue boxedValue = (BoxedValue) multiHolder.value;
                boxedValue.pendingUpdate = true;
                ListenerDispatcher dispatcher = boxedValue.dispatcher;
                Handler handler = dispatcher.handler;
                if (handler != null) {
                    handler.post(new PositionUpdateTask(dispatcher, this.newGains));
                }
            }
        }
    }
}
