/*
 * Builds the shared signInApi once at class load from a ClientBuilder and ApiCallbacks, registered
 * under a fixed API name.
 */
package unnamed;

public abstract class GoogleSignInApis {
    public static final SqlDatabaseHolder signInApi;

    static {
        ClientBuilder clientBuilder = new ClientBuilder((byte) 0);
        ApiCallbacks apiCallbacks = new ApiCallbacks((byte) 4);
        signInApi = new SqlDatabaseHolder("Auth.GOOGLE_SIGN_IN_API", apiCallbacks, clientBuilder);
    }
}
