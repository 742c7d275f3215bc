/*
 * Assembles the connectivity constraint checks in a fixed order: a NetworkCheck for each of the
 * wifi, mobile and ethernet inputs, then a ProducerHelper over the system connectivity service.
 * The second constructor takes a ready list as it is.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ConnectivityCheckers {

    public final List checkers;

    public ConnectivityCheckers(ConnectivityInputs connectivityInputs) {
        connectivityInputs.getClass();
        String str = ConstraintsLauncher.TAG;
        List mutableListOf = CollectionsKt.mutableListOf(new ConstraintCheck[]{new NetworkCheck(connectivityInputs.wifi, (byte) 0), new NetworkCheck(connectivityInputs.mobile, (byte) 1), new NetworkCheck(connectivityInputs.ethernet, (byte) 2)});
        Context context = connectivityInputs.context;
        // The getClass calls throw NullPointerException when the inputs, the context or the
        // service are null, so construction fails before the list is stored.
        context.getClass();
        Object systemService = context.getSystemService("connectivity");
        systemService.getClass();
        mutableListOf.add(new ProducerHelper((ConnectivityManager) systemService));
        this.checkers = mutableListOf;
    }

    public ConnectivityCheckers(List list) {
        list.getClass();
        this.checkers = list;
    }
}
