/*
 * Applies a Bundle to media session state, with kind choosing how h reads it. a stores the Bundle
 * on an lg3 controller as I, rebuilds the controller's u and v from it, and calls the notifier's l
 * only when u changed. h turns the Bundle into a media item for kinds 1 to 3, or into media
 * metadata for any other kind, and answers a malformed Bundle with a jd2 holding the exception
 * instead of throwing.
 */
package unnamed;

import android.os.Bundle;
import android.os.Looper;

public final class MediaSessionBundleHandler implements vg3, tl3 {
    public final byte kind;
    public final Bundle extras;

    public MediaSessionBundleHandler(Bundle bundle, byte kind) {
        this.kind = kind;
        this.extras = bundle;
    }

    @Override
    public void a(lg3 controller) {
        // When controller.C() is false the Bundle is dropped and nothing on the controller
        // changes.
        if (!controller.C()) {
            return;
        }
        // The old values are kept so the rebuilt ones can be compared below.
        lz4 sessionConnectionResult = controller.u;
        lz4 sessionPositionInfo = controller.v;
        controller.I = extras;
        controller.u = lg3.M0(controller.t, controller.s, controller.w, controller.z, extras);
        // v is built from the u just computed, so u must be rebuilt first.
        controller.v = lg3.L0(controller.u, controller.s, controller.I, controller.w, controller.z, controller.A0());
        lz4 sessionConnectionResult2 = controller.u;
        sessionConnectionResult2.getClass();
        boolean equal = UiHelpers.areEqual(sessionConnectionResult2, sessionConnectionResult);
        lz4 sessionPositionInfo2 = controller.v;
        sessionPositionInfo2.getClass();
        UiHelpers.areEqual(sessionPositionInfo2, sessionPositionInfo);
        if3 callbacks = controller.a;
        callbacks.getClass();
        // Passes tf2.A whether this runs on the looper of callbacks.e.
        tf2.A(Looper.myLooper() == callbacks.e.getLooper());
        gf3 callbackNotifier = callbacks.d;
        callbackNotifier.getClass();
        if (!equal) {
            callbackNotifier.l();
        }
    }

    @Override
    public Object h(xj3 owner, aj3 token, int sequenceNumber) {
        switch (this.kind) {
            // Kinds 1, 2 and 3 run the same steps: parse a vh3 with token.c, wrap it as a one-item
            // xd2 and hand it to owner.m.
            case 1:
                {
                    vh3 complete;
                    try {
                        complete = vh3.b(token.c, extras);
                    } catch (RuntimeException e3) {
                        ly.P("MediaSessionStub", "Ignoring malformed Bundle for MediaItem", e3);
                        return new jd2(e3);
                    }
                    xd2 immutablelist = xd2.o(complete);
                    return owner.m(token, immutablelist);
                }
            case 2:
                {
                    vh3 complete;
                    try {
                        complete = vh3.b(token.c, extras);
                    } catch (RuntimeException e3) {
                        ly.P("MediaSessionStub", "Ignoring malformed Bundle for MediaItem", e3);
                        return new jd2(e3);
                    }
                    xd2 immutablelist = xd2.o(complete);
                    return owner.m(token, immutablelist);
                }
            case 3:
                {
                    vh3 complete;
                    try {
                        complete = vh3.b(token.c, extras);
                    } catch (RuntimeException e3) {
                        ly.P("MediaSessionStub", "Ignoring malformed Bundle for MediaItem", e3);
                        return new jd2(e3);
                    }
                    xd2 immutablelist = xd2.o(complete);
                    return owner.m(token, immutablelist);
                }
            // Kind 0 and every kind above 3 come here: the metadata goes to owner.t.I after
            // owner.w(), and h8.E(new dd5(0)) is the result.
            default:
                {
                    ai3 metadata;
                    try {
                        metadata = ai3.b(token.c, extras);
                    } catch (RuntimeException e2) {
                        ly.P("MediaSessionStub", "Ignoring malformed Bundle for MediaMetadata", e2);
                        return new jd2(e2);
                    }
                    owner.w();
                    owner.t.I(metadata);
                    return h8.E(new dd5(0));
                }
        }
    }
}
