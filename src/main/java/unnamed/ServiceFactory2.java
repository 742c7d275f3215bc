/*
 * Four-argument function that casts its arguments, in order, to CoroutineContext, Context,
 * SelectedTextType and LocaleList and builds a PlatformSelectionBehaviorsImpl from them; an
 * argument of another type fails with ClassCastException.
 */
package unnamed;

import android.content.Context;

import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl;
import androidx.compose.foundation.text.selection.SelectedTextType;
import androidx.compose.ui.text.intl.LocaleList;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function4;

public final class ServiceFactory2 implements Function4 {
    @Override
    public final Object invoke(Object coroutineContext, Object context, Object contextSource, Object localeSource) {
        return new PlatformSelectionBehaviorsImpl((CoroutineContext) coroutineContext, (Context) context, (SelectedTextType) contextSource, (LocaleList) localeSource);
    }
}
