/*
 * Builds a static int table, sized to MediaCategory.values(), that writes case numbers 1 to 13
 * into fixed slots 0 to 12. Each write sits in its own try block that catches NoSuchFieldError, so
 * a failing read of MediaCategory.Music leaves that slot at 0, the int array default, without
 * stopping the others. Slots never written, such as any beyond 12, also stay 0.
 */
package unnamed;

public abstract class MediaCategorySwitchMap {
    public static final int[] $SwitchMap$unnamed$MediaCategory;

    static {
        int[] mapping = new int[MediaCategory.values().length];
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            // Slot 4 is filled before slot 3 and receives 4 while slot 3 receives 5, so here the
            // case number is not the slot index plus one.
            mapping[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[3] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[8] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[9] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[10] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[11] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            MediaCategory category = MediaCategory.Music;
            mapping[12] = 13;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$MediaCategory = mapping;
    }
}
