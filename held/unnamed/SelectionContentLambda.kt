/*
 * Composes the content for one selectedValue of tabState. It keeps several values in composer
 * slots: the transform picked through onSelect, an exit parameter, a flag holder, a key lambda and
 * an exit lambda. Each is recomputed only when its inputs change or the slot is still empty. All
 * of them then go to qx3.a, together with a content lambda built from selectedValue, shape, colors
 * and content.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class SelectionContentLambda(
    @JvmField val selectedValue: Any?,
    @JvmField val tabState: b66,
    @JvmField val selectedTab: gd4?,
    @JvmField val onSelect: Function1<Any?, Any?>,
    @JvmField val colors: qf,
    @JvmField val shape: al5,
    @JvmField val content: ws0,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as u32
        val changed = (changedArg as Number).toInt()
        // The body runs only when composer.U accepts bit 0 and whether the low two bits differ
        // from 2; otherwise composer.X() is called.
        if (composer.U(changed and 1, (changed and 3) != 2)) {
            val tabStateValue = tabState.e
            val defaultTab = tabState.d
            val currentValue = tabStateValue.value
            val tabChanged = composer.g(selectedValue == currentValue)
            // A slot value identical to vt0.a is treated like a change, so the value is computed
            // and stored with m0.
            var resolvedTab = composer.P()
            val factory = vt0.a

            // Remembered transform for this value, rebuilt when it becomes or stops being the current one
            if (tabChanged || resolvedTab === factory) {
                // If the value is current and selectedTab exists, that tab goes to onSelect. If
                // the value is neither f().a() nor f().c(), onSelect gets gd4(colors, f().a(),
                // value). Otherwise onSelect gets colors alone.
                resolvedTab = if (selectedValue == tabStateValue.value && selectedTab != null) {
                    onSelect.invoke(selectedTab) as iy0
                } else if (selectedValue != tabState.f().a() && selectedValue != tabState.f().c()) {
                    onSelect.invoke(gd4(colors, tabState.f().a(), selectedValue)) as iy0
                } else {
                    onSelect.invoke(colors) as iy0
                }
                composer.m0(resolvedTab)
            }
            val iyResolved = resolvedTab as iy0

            val isTargetState = tabState.f().c() == selectedValue
            val isCurrentState = selectedValue == tabStateValue.value
            val exitChanged = composer.g(isTargetState) or composer.g(isCurrentState)
            var animState = composer.P()
            if (exitChanged || animState === factory) {
                // The result is ar1.b when the value equals f().c(), or is current with a
                // selectedTab. Otherwise it is the b field of the onSelect result, with the gd4
                // arguments in the reverse order of the first slot.
                animState = if (tabState.f().c() != selectedValue &&
                    (selectedValue != tabStateValue.value || selectedTab == null)
                ) {
                    if (selectedValue != tabState.f().a() && selectedValue != tabState.f().c()) {
                        (onSelect.invoke(gd4(colors, selectedValue, tabState.f().a())) as iy0).b
                    } else {
                        (onSelect.invoke(colors) as iy0).b
                    }
                } else {
                    ar1.b
                }
                composer.m0(animState)
            }
            val animParam = animState as ar1

            // Created once from whether the value equals defaultTab.value and never rebuilt; its
            // two fields are refreshed on every run below.
            var animationPref = composer.P()
            if (animationPref === factory) {
                animationPref = lf(selectedValue == defaultTab.value)
                composer.m0(animationPref)
            }
            val animPrefHost = animationPref as lf

            val enter = iyResolved.a
            val modifier: yp3 = gs6(iyResolved.c.h(), selectedValue)
            val isTarget = selectedValue == defaultTab.value
            animPrefHost.b.value = isTarget
            // exiting is true only when the value is current yet equals neither defaultTab.value
            // nor tabState.c().
            val exiting = !(selectedValue != tabStateValue.value ||
                selectedValue == defaultTab.value ||
                selectedValue == tabState.c())
            animPrefHost.c.value = exiting
            val animatedModifier = modifier.d(animPrefHost)

            val keyChanged = composer.h(selectedValue)
            var keyLambda = composer.P()
            if (keyChanged || keyLambda === factory) {
                keyLambda = af(0.toByte(), selectedValue)
                composer.m0(keyLambda)
            }
            val keyFunction = keyLambda as Function1<*, *>

            val exitLambdaChanged = composer.f(animParam)
            var exitLambda = composer.P()
            if (exitLambdaChanged || exitLambda === factory) {
                exitLambda = bf(animParam)
                composer.m0(exitLambda)
            }

            qx3.a(
                tabState,
                keyFunction,
                animatedModifier,
                enter,
                animParam,
                exitLambda as Function2<*, *, *>,
                h8.J(1831990167, df(selectedValue, shape, colors, content), composer),
                composer,
                100663296
            )
        } else {
            composer.X()
        }
        return Unit
    }
}
