/*
 * Writes log messages to Android's log under the OkHttp tag, choosing warning or info by level. At
 * construction it keeps only the socket support adapters that report themselves supported.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class AndroidLogger extends PlatformBase {
    public Context context;
    public final ArrayList loggers;

    public AndroidLogger() {
        // listOfNotNull drops null entries and keeps the rest in order, so loggers holds the
        // supported adapters in the order given here.
        Iterable listOfNotNull = CollectionsKt.listOfNotNull(new SocketSupport[]{new AndroidSocketAdapter(), new DeferredSupport(ProviderFactories.standard), new DeferredSupport(ExtraProviderFactory.INSTANCE), new DeferredSupport(FallbackProviderFactory.INSTANCE)});
        ArrayList arrayList = new ArrayList();
        for (Object obj : listOfNotNull) {
            if (((SocketSupport) obj).isSupported()) {
                arrayList.add(obj);
            }
        }
        this.loggers = arrayList;
    }

    @Override
    public final void logMessage(String str, int i, Throwable th) {
        // Level 5 logs as a warning; every other level logs as info.
        if (i == 5) {
            BaseTypeSupport.ensureInstalled();
            Log.w("OkHttp", str, th);
            return;
        }
        BaseTypeSupport.ensureInstalled();
        Log.i("OkHttp", str, th);
    }
}
