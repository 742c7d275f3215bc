/*
 * Delivers a SessionResult together with an int code. Implementations may throw RemoteException.
 */
package unnamed;

import androidx.media3.session.SessionResult;

import android.os.RemoteException;

public interface SessionResultCallback {
   void sendResult(SessionResult result, int code) throws RemoteException;
}
