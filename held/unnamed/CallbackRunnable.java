package unnamed;

/**
 * Reports a listener event to target on whatever thread runs it: kind 0 calls onCompleted, any
 * other kind calls onCancelled, and both pass the payload's id and key.
 */
public final class CallbackRunnable implements Runnable {
   public final byte kind;
   public final DownloadListener payload;
   public final UploadListener target;

   public CallbackRunnable(DownloadListener payload, UploadListener target, byte kind) {
      this.kind = kind;
      this.payload = payload;
      this.target = target;
   }

   @Override
   public final void run() {
      byte kind = this.kind;
      UploadListener target = this.target;
      DownloadListener payload = this.payload;
      switch (kind) {
         case 0:
            target.onCompleted(payload.id, payload.key);
            break;
         default:
            target.onCancelled(payload.id, payload.key);
      }
   }
}
