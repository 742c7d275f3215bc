package unnamed;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

public abstract class EncodedKeys {
  /**
   * Entries are used exactly as written; any edit, including wrapping, changes the value.
   */
  public static final List encodedKeys =
      CollectionsKt.listOf(
          "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAErq16DysSmOkM8GddSX7GwLfwkUvKWkolOS0ReOxcWb/mGGnifh4qrXCdvTvhSHOspLw/cQuW60u9S9FhyCuj2A==");
  /**
   * PluginDefaults.decodeKeys computes this on first access, and the result is cached afterwards.
   */
  public static final Lazy lazyKey = LazyKt.lazy(PluginDefaults::decodeKeys);
}
