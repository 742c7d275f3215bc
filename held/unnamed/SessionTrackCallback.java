/*
 * Callback handed a MediaSessionCallback and the caller's SessionSnapshot.
 */
package unnamed;

public interface SessionTrackCallback {
    void onTrackChanged(MediaSessionCallback mediaSessionCallback, SessionSnapshot callerInfo);
}
