// Stands for Google Play services' authorization client (Identity.getAuthorizationClient), which
// needs Google Play services on the device and cannot run here. With the system property
// dyla.auth.token set (the token the local Drive stand-in accepts) it grants that token, as Google
// does for a user who already agreed; otherwise it answers as a phone without Play services does:
// every request fails with API_NOT_CONNECTED.
package unnamed

import android.content.Context
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.ClearTokenRequest
import com.google.android.gms.auth.api.identity.RevokeAccessRequest
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** The client's options; none are set. */
class AuthOptions

class AuthClient(val context: Context, val options: AuthOptions) {
    private fun <T> unavailable(): Task<T> = Tasks.forException(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED)))

    fun authorize(request: AuthorizationRequest): Task<AuthorizationResult> {
        val token = System.getProperty("dyla.auth.token") ?: return unavailable()
        return Tasks.forResult(AuthorizationResult(null, token, null, request.requestedScopes.map { it.scopeUri }, null, null))
    }

    fun clearToken(request: ClearTokenRequest): Task<Void> = unavailable()

    fun revoke(request: RevokeAccessRequest): Task<Void> = unavailable()
}
