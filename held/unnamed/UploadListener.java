/*
 * Callbacks for one task id and period: a loaded result, completion, an error, a progress percent,
 * or cancellation.
 */
package unnamed;

public interface UploadListener {
    void onResult(int taskId, yl3 period, LoadResult result);
    void onCompleted(int taskId, yl3 period);
    void onError(int taskId, yl3 period, Exception error);
    void onProgress(int taskId, yl3 period, int percent);
    void onCancelled(int taskId, yl3 period);
}
