/*
 * Submits a session snapshot to the session's owner. When a ResultReceiver was supplied, it
 * attaches a DispatchRunnable of kind 0 to the pending result, run through
 * ImmediateExecutor.INSTANCE, so the receiver is reached once the result completes. With a null
 * receiver nothing is reported back.
 */
package unnamed;

import android.os.Bundle;
import android.os.ResultReceiver;

public final class ResultSender implements Callback5 {
    public final SessionStub session;
    public final Bundle extras;
    public final ResultReceiver resultReceiver;

    public ResultSender(SessionStub session, ControllerInfo controllerInfo, Bundle extras, ResultReceiver resultReceiver) {
        this.session = session;
        this.extras = extras;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public final void sendResult(SessionSnapshot snapshot) {
        MediaSessionOwner owner = session.owner;
        if (extras == null) {
            Bundle bundle = Bundle.EMPTY;
        }
        PendingResult pending = owner.submit(snapshot);
        ResultReceiver receiver = resultReceiver;
        if (receiver != null) {
            pending.addListener(new DispatchRunnable(pending, receiver, (byte) 0), ImmediateExecutor.INSTANCE);
        }
    }
}
