/*
 * Posts itself once, as message 14, to the player's internal handler. If the player is already
 * released or its playback thread has died, it logs a warning instead and marks itself processed,
 * which wakes any threads waiting on its monitor.
 */
package unnamed;

import android.os.Looper;

public final class PlayerMessageSender {
    public final IndexedConsumer listener;
    public final Looper looper;
    public final PlayerInternal player;
    public boolean sent;
    public byte messageType;
    public Object messagePayload;

    public PlayerMessageSender(PlayerInternal player, IndexedConsumer listener, TimelineView timeline, int type, Looper looper) {
        this.player = player;
        this.listener = listener;
        this.looper = looper;
    }

    public final void send() {
        // A second call to send fails this check, because sent is set before anything else
        // happens.
        Preconditions2.checkState(!sent);
        sent = true;
        PlayerInternal player = this.player;
        if (player.released || !player.playbackThread.getThread().isAlive()) {
            Log2.warn("ExoPlayerImplInternal", "Ignoring messages sent after release.");
            markProcessed(false);
        } else {
            player.handler.obtainMessage(14, this).sendToTarget();
        }
    }

    public final synchronized void markProcessed(boolean isDelivered) {
        notifyAll();
    }
}
