/*
 * Wraps an sk3 task so that a(controller) runs it only after a per-controller check on the tk3
 * session's manager. With a filter set, the check is manager.v(controller, filter); without one,
 * manager.G() runs first and the controller's uv0 record in manager.b must return true from
 * d.a(commandCode). A RemoteException from the task goes to ly.P with the controller in the
 * message and is not rethrown.
 */
package unnamed;

import android.os.RemoteException;

public final class MediaSessionCallbackGuard implements sk3 {
    public final char commandCode;
    public final sk3 delegate;
    public final yc5 filter;
    public final tk3 session;

    public MediaSessionCallbackGuard(tk3 sessionStubImplLegacy, yc5 command, int i, sk3 task) {
        this.session = sessionStubImplLegacy;
        this.filter = command;
        // The cast keeps only the low 16 bits, so 65537 becomes 1.
        this.commandCode = (char) i;
        this.delegate = task;
    }

    @Override
    public final void a(aj3 controller) {
        sk3 task = this.delegate;
        ji manager = this.session.e;
        yc5 command = this.filter;
        if (command != null) {
            if (!manager.v(controller, command)) {
                return;
            }
        } else {
            manager.G();
            uv0 record = (uv0) ((ArrayBackedMap) manager.b).get(controller);
            // A controller with no record is dropped silently, just like one that fails the check.
            if (record == null || !record.d.a(this.commandCode)) {
                return;
            }
        }
        try {
            // keeps the RemoteException catch legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            task.a(controller);
        } catch (RemoteException e) {
            ly.P("MediaSessionLegacyStub", "Exception in " + controller, e);
        }
    }
}
