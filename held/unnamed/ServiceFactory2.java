package unnamed;

import android.content.Context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function4;

/**
 * Argument order must be coroutine context, Android context, context source, locale source, or the
 * casts throw.
 */
public final class ServiceFactory2 implements Function4 {
    @Override
    public final Object invoke(Object coroutineContext, Object context, Object contextSource, Object localeSource) {
        return new CachedTextClassifier((CoroutineContext) coroutineContext, (Context) context, (ContextSource) contextSource, (LocaleSource) localeSource);
    }
}
