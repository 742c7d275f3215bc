/*
 * Holds ten packed color values, a plain and an active variant for each of five roles, and picks
 * one of them from two flags. Equality and hashing both cover all ten values in declaration order,
 * so two instances with the same colors act alike as map keys.
 */
package unnamed;

import kotlin.ULong;

public final class ThemeColors {
    public final long base;
    public final long baseActive;
    public final long surface;
    public final long surfaceActive;
    public final long border;
    public final long borderActive;
    public final long text;
    public final long textActive;
    public final long accent;
    public final long accentActive;

    public ThemeColors(long base, long baseActive, long surface, long surfaceActive, long border, long borderActive, long text, long textActive, long accent, long accentActive) {
        this.base = base;
        this.baseActive = baseActive;
        this.surface = surface;
        this.surfaceActive = surfaceActive;
        this.border = border;
        this.borderActive = borderActive;
        this.text = text;
        this.textActive = textActive;
        this.accent = accent;
        this.accentActive = accentActive;
    }

    /**
     * There are four outcomes: active and highlighted gives baseActive, active alone gives
     * surfaceActive, highlighted alone gives text, and neither gives accent; the other six fields
     * are not returned here.
     */
    public final long pick(boolean active, boolean highlighted) {
        if (active) {
            if (highlighted) {
                return this.baseActive;
            }
            return this.surfaceActive;
        }
        if (highlighted) {
            return this.text;
        }
        return this.accent;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Each field is compared with ULong.equals_impl0, which for these raw long values is plain
        // equality, stopping at the first mismatch.
        if (o != null && o instanceof ThemeColors) {
            ThemeColors other = (ThemeColors) o;
            long base = other.base;
            int seed = ColorUtil.h;
            if (!ULong.equals_impl0(this.base, base)) {
                return false;
            }
            if (!ULong.equals_impl0(this.baseActive, other.baseActive)) {
                return false;
            }
            if (!ULong.equals_impl0(this.surface, other.surface)) {
                return false;
            }
            if (!ULong.equals_impl0(this.surfaceActive, other.surfaceActive)) {
                return false;
            }
            if (!ULong.equals_impl0(this.border, other.border)) {
                return false;
            }
            if (!ULong.equals_impl0(this.borderActive, other.borderActive)) {
                return false;
            }
            if (!ULong.equals_impl0(this.text, other.text)) {
                return false;
            }
            if (!ULong.equals_impl0(this.textActive, other.textActive)) {
                return false;
            }
            if (!ULong.equals_impl0(this.accent, other.accent)) {
                return false;
            }
            if (!ULong.equals_impl0(this.accentActive, other.accentActive)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Chains the fields with multiplier 31 through HashUtil.combineHashLong, starting from 31
        // times base's hash and ending by adding accentActive's hash unscaled; any change to the
        // field list has to be mirrored in equals so that equal objects keep equal hashes.
        int seed = ColorUtil.h;
        int result = ULong.hashCode_impl(this.base) * 31;
        int hash1 = HashUtil.combineHashLong(this.baseActive, result, 31);
        int hash2 = HashUtil.combineHashLong(this.surface, hash1, 31);
        int hash3 = HashUtil.combineHashLong(this.surfaceActive, hash2, 31);
        int hash4 = HashUtil.combineHashLong(this.border, hash3, 31);
        int hash5 = HashUtil.combineHashLong(this.borderActive, hash4, 31);
        int hash6 = HashUtil.combineHashLong(this.text, hash5, 31);
        int hash7 = HashUtil.combineHashLong(this.textActive, hash6, 31);
        int hash8 = HashUtil.combineHashLong(this.accent, hash7, 31);
        return ULong.hashCode_impl(this.accentActive) + hash8;
    }
}
