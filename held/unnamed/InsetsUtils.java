/*
 * Builds two static tables of gl6 values and unpacks a packed long into four values passed to
 * readerEntry.b. flagMap gets eight h calls pairing the single bits 1 through 128 with gl6 values,
 * so the bits can be OR-combined. flagArray lists nine entries in another order, including gl6.j,
 * which has no bit.
 */
package unnamed;

public abstract class InsetsUtils {
    public static final hl6[] flagArray;
    public static final ws3 flagMap;

    static {
        ws3 intKeyMap = new ws3(8);
        hl6.a.getClass();
        il6 top = gl6.g;
        intKeyMap.h(1, top);
        il6 bottom = gl6.f;
        intKeyMap.h(2, bottom);
        il6 start = gl6.b;
        intKeyMap.h(4, start);
        il6 end = gl6.d;
        intKeyMap.h(8, end);
        il6 ime = gl6.h;
        intKeyMap.h(16, ime);
        il6 navigationBars = gl6.e;
        intKeyMap.h(32, navigationBars);
        il6 statusBars = gl6.i;
        intKeyMap.h(64, statusBars);
        il6 cutout = gl6.c;
        intKeyMap.h(128, cutout);
        flagMap = intKeyMap;
        flagArray = new hl6[]{top, bottom, start, statusBars, ime, navigationBars, end, gl6.j, cutout};
    }

    // unpacks four 16-bit values from the packed long; -1 means unset
    public static final void applyPadding(m93 readerEntry, jg2 measurePolicy, long measured, int constraints, int width) {
        if (!ld5.q(measured, -1L)) {
            // Example: 0x0010002000300040 gives 16 and 32 as they are, then constraints minus 48
            // and width minus 64.
            readerEntry.b(measurePolicy.b, (int) ((measured >>> 48) & 65535));
            readerEntry.b(measurePolicy.c, (int) ((measured >>> 32) & 65535));
            readerEntry.b(measurePolicy.d, constraints - ((int) ((measured >>> 16) & 65535)));
            readerEntry.b(measurePolicy.e, width - ((int) (65535 & measured)));
        }
    }
}
