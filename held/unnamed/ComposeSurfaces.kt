/*
 * Holds fixed sizes and composable functions that wrap caller content in nested containers, all
 * driven through the composer u32. Each function starts with e0, folds its arguments into change
 * flags, and lets composer.U decide between running the body and calling X. ModalSheet packs its
 * slot lambdas and colors into an m5 behind h8.J and hands that to Backdrop, which draws through
 * the f61 found via defaultIndicator. Surface wraps its slots in an i5 and hands them to lt5.a.
 * Each function ends by storing a lambda with its original arguments in scope.d when u() returns a
 * scope.
 */
package unnamed

object ComposeSurfaces {

    val Surface: i94 = i94(24.0f, 24.0f, 24.0f, 24.0f)
    val Container: i94
    val largePadding: i94
    /**
     * Key that Backdrop reads with composer.j; the value found there must be an f61 or the cast in
     * Backdrop throws.
     */
    val defaultIndicator: xi1

    init {
        ly.d(16.0f)
        Container = ly.d(16.0f)
        largePadding = ly.d(24.0f)
        val indicatorFactory = d5(0)
        defaultIndicator = xi1(indicatorFactory, 0)
    }

    fun Surface(
        content: ws0,
        modifier: yp3,
        headerContent: Function2<*, *, *>,
        bodyContent: Function2<*, *, *>,
        shape: ne5,
        containerColor: Long,
        contentColor: Long,
        headerColor: Long,
        bodyColor: Long,
        accentColor: Long,
        composer: u32,
        changed: Int
    ) {
        composer.e0(1378716401)
        // Change flags of the arguments, used to decide whether this group can be skipped
        val dirty = changed or 0x30 or
                (if (composer.h(null)) 256 else 128) or
                (if (composer.h(headerContent)) 2048 else 1024) or
                (if (composer.h(bodyContent)) 16384 else 8192) or
                (if (composer.f(shape)) 131072 else 65536) or
                (if (composer.e(containerColor)) 1048576 else 524288) or
                (if (composer.c(0.0f)) 8388608 else 4194304) or
                (if (composer.e(contentColor)) 67108864 else 33554432) or
                (if (composer.e(headerColor)) 536870912 else 268435456)
        // Extra flags for the last two colors, which do not fit in dirty; with both unchanged this
        // is 2 or 16 = 18.
        val dirty1 = (if (composer.e(bodyColor)) 4 else 2) or (if (composer.e(accentColor)) 32 else 16)
        // Modifier stored in the restart lambda: vp3.b when the body ran, the caller's modifier
        // when it was skipped.
        val restartModifier: yp3
        // The body is skipped only when bit 0 is clear and every tested slot holds its lower,
        // unchanged value. For example, a changed bodyColor makes dirty1 = 4 or 16 = 20, and 20
        // and 0x13 = 16, which is not 18, so the body runs.
        if (composer.U(dirty and 1, (dirty and 0x12492493) != 306783378 || (dirty1 and 0x13) != 18)) {
            val surfaceContent = h8.J(
                -652798794,
                i5(headerContent, bodyContent, headerColor, bodyColor, accentColor, contentColor, content),
                composer
            )
            // Flags move from their slots in dirty to the parameter positions of lt5.a. Shape's
            // bits 16 to 18 shift right 12 to bits 4 to 6 (0x70, the second parameter), and
            // containerColor's bits 19 to 21 land in bits 7 to 9 (0x380, the third). The 0.0f slot
            // at bits 22 to 24 shifts right 9 to bits 13 to 15 (0xe000, the fifth).
            val shifted = dirty shr 12
            val baseModifier = vp3.b
            lt5.a(
                baseModifier,
                shape,
                containerColor,
                0L,
                0.0f,
                null,
                surfaceContent,
                composer,
                (shifted and 0x380) or ((shifted and 0x70) or 0xc00006) or ((dirty shr 9) and 0xe000),
                104
            )
            restartModifier = baseModifier
        } else {
            composer.X()
            restartModifier = modifier
        }
        val scope = composer.u()
        if (scope != null) {
            scope.d = e5(
                content,
                restartModifier,
                headerContent,
                bodyContent,
                shape,
                containerColor,
                contentColor,
                headerColor,
                bodyColor,
                accentColor,
                changed
            )
        }
    }

    fun Scaffold(content: ws0, composer: u32, changed: Int) {
        composer.e0(-917637668)
        if (composer.U(changed and 1, (changed and 0x93) != 146)) {
            var cached = composer.P()
            // Only when P returns vt0.a is a new k5 created and stored with m0; on every other
            // pass the stored object is reused, so one policy object serves all passes.
            if (cached === vt0.a) {
                cached = k5()
                composer.m0(cached)
            }
            val policy = cached as nd3
            val groupKey = l9.G(composer)
            val locals = composer.l()
            val modifier = h8.G(composer, vp3.b)
            composer.g0()
            if (composer.S) {
                composer.k(yu2.d0)
            } else {
                composer.p0()
            }
            sb5.H(composer, policy, xi4.E)
            sb5.H(composer, locals, xi4.D)
            val keySetter = xi4.F
            // The key goes through u64.u only when S is set or the stored value differs from
            // groupKey, so an unchanged key is not written again.
            if (composer.S || composer.P() != groupKey) {
                u64.u(groupKey, composer, groupKey, keySetter)
            }
            sb5.H(composer, modifier, xi4.C)
            content.invoke(composer, 6)
            composer.q(true)
        } else {
            composer.X()
        }
        val scope = composer.u()
        if (scope != null) {
            scope.d = g5(0, changed, content)
        }
    }

    fun ModalSheet(
        onDismiss: Function0<*>,
        content: ws0,
        modifier: yp3,
        leadingContent: Function2<*, *, *>,
        headerContent: Function2<*, *, *>,
        bodyContent: Function2<*, *, *>,
        shape: ne5,
        containerColor: Long,
        contentColor: Long,
        headerColor: Long,
        bodyColor: Long,
        options: mb1,
        composer: u32,
        changed: Int,
        changed1: Int
    ) {
        composer.e0(-867616355)
        // Change flags of the arguments, used to decide whether this group can be skipped
        var dirty = if ((changed and 6) == 0) (if (composer.h(onDismiss)) 4 else 2) or changed else changed
        // Every slot follows the rule used for onDismiss: it is compared with h, f, e or c only
        // when the caller's bits for it are zero, here changed and 0x30. If the caller already
        // supplied flags for a slot, they are kept as given.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.h(content)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.f(modifier)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.h(leadingContent)) 2048 else 1024)
        }
        if ((changed and 0x6000) == 0) {
            dirty = dirty or (if (composer.h(null)) 16384 else 8192)
        }
        if ((changed and 0x30000) == 0) {
            dirty = dirty or (if (composer.h(headerContent)) 131072 else 65536)
        }
        if ((changed and 0x180000) == 0) {
            dirty = dirty or (if (composer.h(bodyContent)) 1048576 else 524288)
        }
        if ((changed and 0xc00000) == 0) {
            dirty = dirty or (if (composer.f(shape)) 8388608 else 4194304)
        }
        if ((changed and 0x6000000) == 0) {
            dirty = dirty or (if (composer.e(containerColor)) 67108864 else 33554432)
        }
        if ((changed and 0x30000000) == 0) {
            dirty = dirty or (if (composer.e(contentColor)) 536870912 else 268435456)
        }
        var dirty1 = if ((changed1 and 6) == 0) changed1 or (if (composer.e(headerColor)) 4 else 2) else changed1
        if ((changed1 and 0x30) == 0) {
            dirty1 = dirty1 or (if (composer.e(bodyColor)) 32 else 16)
        }
        if ((changed1 and 0x180) == 0) {
            dirty1 = dirty1 or (if (composer.c(0.0f)) 256 else 128)
        }
        if ((changed1 and 0xc00) == 0) {
            dirty1 = dirty1 or (if (composer.f(options)) 2048 else 1024)
        }
        // dirty1 is tested on bits 0, 1, 4, 7 and 10 against 1170, so headerColor, bodyColor, the
        // 0.0f slot and options must all be unchanged, alongside every slot of dirty, for the body
        // to be skipped.
        if (composer.U(dirty and 1, (dirty and 0x12492493) != 306783378 || (dirty1 and 0x493) != 1170)) {
            // Flags move to Backdrop's parameter order: onDismiss keeps bits 1 to 3 (dirty and
            // 0xe), and modifier's bits 7 to 9 shift right 3 to bits 4 to 6. Options' bits 10 to
            // 12 in dirty1 shift right 3 to bits 7 to 9, and 0xc00 sets bits 10 and 11 of the
            // content slot.
            Backdrop(
                onDismiss,
                modifier,
                options,
                h8.J(
                    527420759,
                    m5(
                        headerContent,
                        bodyContent,
                        shape,
                        containerColor,
                        contentColor,
                        headerColor,
                        bodyColor,
                        leadingContent,
                        content
                    ),
                    composer
                ),
                composer,
                (dirty and 0xe) or 0xc00 or ((dirty shr 3) and 0x70) or ((dirty1 shr 3) and 0x380)
            )
        } else {
            composer.X()
        }
        val scope = composer.u()
        if (scope != null) {
            scope.d = c5(
                onDismiss,
                content,
                modifier,
                leadingContent,
                headerContent,
                bodyContent,
                shape,
                containerColor,
                contentColor,
                headerColor,
                bodyColor,
                options,
                changed,
                changed1
            )
        }
    }

    /**
     * Uses the same per-slot rule as ModalSheet, then calls a on the f61 read through
     * defaultIndicator, passing a ph built from all four arguments and flags 0.
     */
    fun Backdrop(
        onDismiss: Function0<*>,
        modifier: yp3,
        options: mb1,
        content: ws0,
        composer: u32,
        changed: Int
    ) {
        composer.e0(24925658)
        var dirty = if ((changed and 6) == 0) (if (composer.h(onDismiss)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.f(modifier)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.f(options)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.h(content)) 2048 else 1024)
        }
        if (composer.U(dirty and 1, (dirty and 0x493) != 1170)) {
            (composer.j(defaultIndicator) as f61).a(ph(onDismiss, modifier, options, content, 4), composer, 0)
        } else {
            composer.X()
        }
        val scope = composer.u()
        if (scope != null) {
            scope.d = f5(onDismiss, modifier, options, content, changed)
        }
    }
}
