package unnamed

import kotlin.jvm.functions.Function1

/** Adapter that forwards fetches to [delegate] and exposes its source. */
public class DelegatingSourceAdapter(
  public val delegate: ResolveController,
) : Fetcher, Result2 {
  /**
   * Forwards unchanged; the progress callback may be null.
   */
  public override suspend fun fetch(youtubeUrl: String, onProgress: Function1<Any?, Any>?):
      Any? = delegate.fetch(youtubeUrl, onProgress)

  public override fun getSource(): DelegateEvent = delegate.source
}
