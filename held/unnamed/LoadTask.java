/*
 * Defers a load to run(): the session's load gets the user key and a new LoadResultHandler
 * carrying the session, request code, callback and notify flag, so the load starts on whichever
 * thread runs this task.
 */
package unnamed;

public final class LoadTask implements Runnable {
    public final SessionStub session;
    public final RemoteUserKey userKey;
    public final int requestCode;
    public final Callback5 callback;
    public final boolean notifyResult;

    public LoadTask(SessionStub sessionStub, RemoteUserKey remoteUserKey, int requestCode, Callback5 callback5, boolean notifyResult) {
        this.session = sessionStub;
        this.userKey = remoteUserKey;
        this.requestCode = requestCode;
        this.callback = callback5;
        this.notifyResult = notifyResult;
    }

    @Override
    public final void run() {
        this.session.load(this.userKey, new LoadResultHandler(this.session, this.requestCode, this.callback, this.notifyResult));
    }
}
