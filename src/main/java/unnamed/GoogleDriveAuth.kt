package unnamed

import android.accounts.Account
import android.content.Context
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.ClearTokenRequest
import com.google.android.gms.auth.api.identity.RevokeAccessRequest
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.cancellation.CancellationException
import com.google.android.gms.auth.api.identity.AuthorizationResult as SignInResult
import com.google.android.gms.common.api.ApiException as GoogleApiException

/**
 * Google authorization for Drive backup: asks for access to the app's Drive data folder,
 * clears tokens and revokes that access again.
 */
class GoogleDriveAuth(val context: Context) {

    /**
     * Asks Google for access to the app's Drive data folder. Answers with [ConsentIntent] when
     * the user still has to agree, [AuthToken] once access is granted, and [Failed] otherwise;
     * errors are reported as [Failed] instead of being thrown.
     */
    suspend fun signIn(): Any {
        try {
            val request = AuthorizationRequest.builder()
                .setRequestedScopes(listOf(Scope("https://www.googleapis.com/auth/drive.appdata")))
                .build()
            val result = createAuthClient().authorize(request).await<SignInResult>()
            // A pending resolution means the user must still agree, so it wins over any token in
            // the same result.
            result.pendingIntent?.let { return ConsentIntent(it) }
            // With no consent pending but a null packageId there is no access, so that is reported
            // as a failure.
            return result.accessToken
                ?.let { AuthToken(it, result.toGoogleSignInAccount()?.email) }
                ?: Failed("Google didn't give Dyla access to Drive")
        } catch (e: GoogleApiException) {
            // Caught before the general Exception so the status code can choose the message.
            return Failed(errorMessage(e))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Any other error falls back to a fixed message when it carries none.
            return Failed(e.message ?: "Couldn't reach Google")
        }
    }

    /** Asks Google to clear [token]; failures are ignored. */
    suspend fun clearToken(token: String) {
        try {
            createAuthClient().clearToken(ClearTokenRequest.builder().setToken(token).build()).await()
        } catch (_: Throwable) {
        }
    }

    /** A new authorization client for [context]. */
    fun createAuthClient() = AuthClient(context, AuthOptions())

    /**
     * Revokes the Drive access granted to the Google account [email]. Best effort: failures
     * are ignored.
     */
    suspend fun revokeAccess(email: String?) {
        // Without an account there's nothing at Google to revoke.
        if (email == null) return
        try {
            // Uses the same scope that signIn requests.
            createAuthClient().revoke(
                RevokeAccessRequest.builder()
                    .setAccount(Account(email, "com.google"))
                    .setScopes(listOf(Scope("https://www.googleapis.com/auth/drive.appdata")))
                    .build()
            ).await()
        } catch (_: Throwable) {
        }
    }

    companion object {
        /** Turns a Google API error into a message for the user. */
        fun errorMessage(error: GoogleApiException) = when (val code = error.status.statusCode) {
            // Only these three codes get their own wording; every other code is shown by name.
            CommonStatusCodes.DEVELOPER_ERROR -> "Google Drive isn't set up for this build of Dyla " +
                    "(its signing key isn't registered with Google)"
            CommonStatusCodes.NETWORK_ERROR -> "No connection to Google"
            CommonStatusCodes.SIGN_IN_REQUIRED -> "Sign in to a Google account on this phone first"
            else -> "Google said no (${CommonStatusCodes.getStatusCodeString(code)})"
        }
    }
}
