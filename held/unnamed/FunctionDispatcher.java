/*
 * Implements a three-argument function whose behaviour is fixed by the kind byte given at
 * construction, and each invoke call tests that byte to choose one branch. The iroh branches cast
 * the arguments to (Long, UniffiRustFutureContinuationCallback, Long) and return the result of a
 * static method on Accepting, AddrChangeCallbackImpl, Connecting, Connection or Endpoint. Every
 * other branch takes a scope or content object, a u32 composer and an Integer of flag bits, calls
 * either composer.X() or some content code, and returns Unit. Passing arguments of any other type
 * to a branch fails with ClassCastException.
 */
package unnamed;

import computer.iroh.Accepting;
import computer.iroh.AddrChangeCallbackImpl;
import computer.iroh.Connecting;
import computer.iroh.Connection;
import computer.iroh.Endpoint;
import computer.iroh.UniffiRustFutureContinuationCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class FunctionDispatcher implements Function3 {
    /**
     * Chooses the branch that invoke runs. Kinds 0 to 28 each have their own branch. Any other
     * value, negative bytes included, falls through to the switch default and calls Endpoint.U.
     */
    public final byte kind;

    public FunctionDispatcher(byte b) {
        this.kind = b;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        // Locals shared by several branches. i is the flag bit that kinds 6 and 7 merge into
        // changed: it stays 2 unless the composer check raises it to 4. modifier is the base value
        // used by kinds 7 and 9, and z is read only by kind 7.
        byte b = this.kind;
        int i = 2;
        vp3 modifier = vp3.b;
        boolean z = true;
        // The tests are nested so that the lowest kinds end up last. Kind 0 reaches the final
        // return and kind 1 the return before it. Kinds 8 to 12 likewise have their bodies after
        // the nested blocks that handle higher kinds.
        if (b != 0) {
            if (b != 1) {
                if (b == 2) {
                    // Kind 2 forwards both longs and the callback unchanged and returns whatever G
                    // returns.
                    return AddrChangeCallbackImpl.G(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                }
                if (b == 3) {
                    e55 scope = (e55) p0;
                    u32 composer = (u32) p1;
                    int changedFlags = ((Integer) p2).intValue();
                    // The label branches only emit when U, given bit 0 and a test on bits 0 and 4,
                    // returns true. For example, flags 16 gives U(0, false), because 16 & 17 is
                    // 16, while flags 17 gives U(1, true). When U returns false, X is called
                    // instead and nothing is emitted.
                    if (!composer.U(changedFlags & 1, (changedFlags & 17) != 16 ? true : false)) {
                        composer.X();
                    } else {
                        // Kind 3 passes the literal "Restore" together with fixed default
                        // arguments to zz5.b.
                        zz5.b("Restore", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                    }

                    return Unit.INSTANCE;
                }
                // Kind 4 has the same shape as kind 3 with the label "Cancel". Kind 5 uses "OK",
                // kind 11 "Download" and kind 12 "Not now".
                if (b == 4) {
                    e55 scope2 = (e55) p0;
                    u32 composer2 = (u32) p1;
                    int changedFlags2 = ((Integer) p2).intValue();
                    if (!composer2.U(changedFlags2 & 1, (changedFlags2 & 17) != 16 ? true : false)) {
                        composer2.X();
                    } else {
                        zz5.b("Cancel", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 6, 0, 262142);
                    }

                    return Unit.INSTANCE;
                }
                if (b == 5) {
                    e55 scope3 = (e55) p0;
                    u32 composer3 = (u32) p1;
                    int changedFlags3 = ((Integer) p2).intValue();
                    if (!composer3.U(changedFlags3 & 1, (changedFlags3 & 17) != 16 ? true : false)) {
                        composer3.X();
                    } else {
                        zz5.b("OK", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer3, 6, 0, 262142);
                    }

                    return Unit.INSTANCE;
                }
                // Kind 6 wraps a Function2 content and calls it back with the composer and the
                // part of the flags it is owed.
                if (b == 6) {
                    Function2 content = (Function2) p0;
                    u32 composer4 = (u32) p1;
                    int changed = ((Integer) p2).intValue();
                    // When bits 1 and 2 carry no information yet, the branch fills them in from
                    // composer4.h(content). A true result sets bit 4, otherwise bit 2 is set. For
                    // example, changed 0 with h true becomes 4.
                    if ((changed & 6) == 0) {
                        if (composer4.h(content)) {
                            i = 4;
                        }

                        changed = i | changed;
                    }

                    // The test here uses mask 19 and value 18, not the 17/16 pair used by the
                    // label branches. Continuing the example, 4 & 19 is 0, which is not 18, so U
                    // receives (0, true).
                    if (!composer4.U(changed & 1, (changed & 19) != 18)) {
                        composer4.X();
                    } else {
                        // Only bits 1 to 3 are passed on. For changed 5 the content receives 5 &
                        // 14 = 4.
                        content.invoke(composer4, Integer.valueOf(changed & 14));
                    }

                    return Unit.INSTANCE;
                }
                // Kind 7 computes its flag bit the same way as kind 6, but uses composer5.f(route)
                // as the test.
                if (b == 7) {
                    ny0 route = (ny0) p0;
                    u32 composer5 = (u32) p1;
                    int changed2 = ((Integer) p2).intValue();
                    if ((changed2 & 6) == 0) {
                        // z starts true and is cleared only when f returns false, so i becomes 4
                        // exactly when f(route) is true.
                        if (!composer5.f(route)) {
                            z = false;
                        }

                        if (z) {
                            i = 4;
                        }

                        changed2 = i | changed2;
                    }

                    if (!composer5.U(changed2 & 1, (changed2 & 19) != 18)) {
                        composer5.X();
                    } else {
                        // Builds a chain of modifier calls from vp3.b using the constants py0.g,
                        // 1.0F and py0.f, then passes it to wy.a together with route.c and ly.s.
                        wy.a(x8.Y(eh5.e(eh5.c(ly.G(modifier, 0.0F, py0.g, 1), 1.0F), py0.f), route.c, ly.s), composer5, 0);
                    }

                    return Unit.INSTANCE;
                }
                // Kinds 8 and 9 have their bodies after these nested blocks: kind 9 follows the b
                // != 9 block and kind 8 the b != 8 block.
                if (b != 8) {
                    if (b != 9) {
                        if (b == 10) {
                            iz scope4 = (iz) p0;
                            u32 composer6 = (u32) p1;
                            int changedFlags4 = ((Integer) p2).intValue();
                            if (!composer6.U(changedFlags4 & 1, (changedFlags4 & 17) != 16 ? true : false)) {
                                composer6.X();
                            } else {
                                // Unlike the other label branches, kind 10 also passes fd6.r(15)
                                // and uses a different pair of integer arguments when it calls
                                // zz5.b.
                                zz5.b("❤️", null, 0L, fd6.r(15), null, 0L, null, 0L, 0, false, 0, 0, null, composer6, 24582, 0, 262126);
                            }

                            return Unit.INSTANCE;
                        }
                        if (b != 11) {
                            if (b != 12) {
                                if (b != 13) {
                                    if (b != 14) {
                                        // Kinds 15 to 28 forward to static methods of Connecting,
                                        // Connection and Endpoint with the same cast pattern as
                                        // kind 2.
                                        switch (b) {
                                        case 15:
                                            return Connecting.L(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 16:
                                            return Connecting.G(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 17:
                                            return Connecting.F(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 18:
                                            return Connection.O(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 19:
                                            return Connection.H(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 20:
                                            return Connection.P(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 21:
                                            return Connection.J(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 22:
                                            return Connection.T(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 23:
                                            return Connection.Z(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 24:
                                            return Connection.Q(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 25:
                                            return Endpoint.M(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 26:
                                            return Endpoint.d0(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 27:
                                            return Endpoint.J(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        case 28:
                                            return Endpoint.S(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        // Reached by every kind above 28 and by every negative
                                        // kind.
                                        default:
                                            return Endpoint.U(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
                                        }
                                    } else {
                                        // Kind 14 calls qx3.e with a null first argument once U
                                        // passes.
                                        rv2 rowScope = (rv2) p0;
                                        u32 rowComposer = (u32) p1;
                                        int rowFlags = ((Integer) p2).intValue();
                                        if (!rowComposer.U(rowFlags & 1, (rowFlags & 17) != 16)) {
                                            rowComposer.X();
                                        } else {
                                            qx3.e(null, rowComposer, 0);
                                        }

                                        return Unit.INSTANCE;
                                    }
                                } else {
                                    // Kind 13 is the same as kind 14 but calls hc5.a.
                                    rv2 rowScope2 = (rv2) p0;
                                    u32 rowComposer2 = (u32) p1;
                                    int rowFlags2 = ((Integer) p2).intValue();
                                    if (!rowComposer2.U(rowFlags2 & 1, (rowFlags2 & 17) != 16)) {
                                        rowComposer2.X();
                                    } else {
                                        hc5.a(null, rowComposer2, 0);
                                    }

                                    return Unit.INSTANCE;
                                }
                            }

                            // Kind 12 is reached when b is neither 13 nor 14, so it runs after
                            // that inner block.
                            e55 scope5 = (e55) p0;
                            u32 composer7 = (u32) p1;
                            int changedFlags5 = ((Integer) p2).intValue();
                            if (!composer7.U(changedFlags5 & 1, (changedFlags5 & 17) != 16 ? true : false)) {
                                composer7.X();
                            } else {
                                zz5.b("Not now", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer7, 6, 0, 262142);
                            }

                            return Unit.INSTANCE;
                        }

                        e55 scope6 = (e55) p0;
                        u32 composer8 = (u32) p1;
                        int changedFlags6 = ((Integer) p2).intValue();
                        if (!composer8.U(changedFlags6 & 1, (changedFlags6 & 17) != 16 ? true : false)) {
                            composer8.X();
                        } else {
                            zz5.b("Download", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer8, 6, 0, 262142);
                        }

                        return Unit.INSTANCE;
                    }

                    // Kind 9 draws the ic_fmi_back drawable with modifier sized 18.0F and wp0.c,
                    // passing the fixed integer 3504.
                    iz scope7 = (iz) p0;
                    u32 composer9 = (u32) p1;
                    int changedFlags7 = ((Integer) p2).intValue();
                    if (!composer9.U(changedFlags7 & 1, (changedFlags7 & 17) != 16 ? true : false)) {
                        composer9.X();
                    } else {
                        v7.o(com.garmetix.app.R.drawable.ic_fmi_back, null, eh5.i(modifier, 18.0F), wp0.c, composer9, 3504);
                    }

                    return Unit.INSTANCE;
                }

                // Kind 8 calls jh2.h with the label "Going on".
                rv2 rowScope3 = (rv2) p0;
                u32 rowComposer3 = (u32) p1;
                int rowFlags3 = ((Integer) p2).intValue();
                if (!rowComposer3.U(rowFlags3 & 1, (rowFlags3 & 17) != 16)) {
                    rowComposer3.X();
                } else {
                    jh2.h("Going on", rowComposer3, 6);
                }

                return Unit.INSTANCE;
            }

            // Kind 1.
            return Accepting.J(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
        }

        // Kind 0, the only case that fails the first test.
        return Accepting.p(((Long) p0).longValue(), (UniffiRustFutureContinuationCallback) p1, ((Long) p2).longValue());
    }
}
