/*
 * Hands a newly connecting controller to a media session service. It drops the token from the
 * stub's pending set, asks the service for a session matching a snapshot of the controller,
 * registers that session and connects the token to it. The service is read through a reference
 * that may be cleared. A missing service, a null session or any exception therefore ends in the
 * finally block, which tells the controller it was disconnected.
 */
package unnamed;

import androidx.media3.session.MediaSessionService;

public final class AddSessionTask implements Runnable {
   public final SessionServiceStub controller;
   public final ControllerBinder token;
   public final RemoteUserKey info;
   public final ConnectionRequest config;
   public final boolean allowResume;

   public AddSessionTask(SessionServiceStub controller, ControllerBinder token, RemoteUserKey info, ConnectionRequest config, boolean allowResume) {
      this.controller = controller;
      this.token = token;
      this.info = info;
      this.config = config;
      this.allowResume = allowResume;
   }

   @Override
   public final void run() {
      RemoteUserKey info = this.info;
      ConnectionRequest config = this.config;
      boolean allowResume = this.allowResume;
      SessionServiceStub controller = this.controller;
      // The token is removed first, so it leaves the pending set whatever happens below.
      controller.pendingTokens.remove(this.token);

      // Every path except a completed hand-off to a session reports the controller as disconnected
      boolean notifyDisconnected = true;
      try {
         MediaSessionService service = (MediaSessionService) controller.serviceRef.get();
         if (service != null) {
            int interfaceVersion = config.interfaceVersion;
            // The same snapshot goes both to the service lookup and to connect. It bundles the
            // user key, both versions, the resume flag, a callback adapter bound to the token, and
            // the hints.
            SessionSnapshot snapshot = new SessionSnapshot(info, config.libraryVersion, interfaceVersion, allowResume,
                  new ControllerCallbackAdapter(this.token, interfaceVersion), config.connectionHints);
            RoundResultContent session = service.j(snapshot);
            if (session != null) {
               service.b(session);
               session.impl.stub.connect(this.token, snapshot);
               // The flag is cleared only after connect returns normally. If connect throws, the
               // finally block still sees true.
               notifyDisconnected = false;
            }
         }
      } catch (Exception e) {
         // The exception is logged and swallowed, so the disconnect notice in the finally block
         // still goes out.
         Log2.warn("MSessionService", "Failed to add a session to session service", e);
      } finally {
         if (notifyDisconnected) {
            ControllerCallbacks.notifyDisconnected(this.token);
         }
      }
   }
}
