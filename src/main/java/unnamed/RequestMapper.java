/*
 * Maps an OkHttp request to a response in a single call.
 */
package unnamed;

public interface RequestMapper {
    okhttp3.Response map(okhttp3.Request request);
}
