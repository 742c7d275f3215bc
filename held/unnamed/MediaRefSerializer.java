/*
 * Reads and writes MediaRef objects as an eleven-element structure, using one descriptor built
 * when the class loads. The first five elements (id, kind, size, sha256, ext) are registered as
 * required and the last six as optional. On write, an optional element still at its default of 0
 * or null is skipped unless composite.w(descriptor) returns true. On read, each element seen sets
 * a bit in a mask that goes to the MediaRef constructor. The array from c() follows the same index
 * order as the descriptor.
 */
package unnamed;

public final class MediaRefSerializer implements j42 {
    public static final MediaRefSerializer INSTANCE = new MediaRefSerializer();
    private static final yb5 descriptor;

    static {
        // Element indexes follow registration order, 0 for id through 10 for via; the read switch,
        // the write calls and c() all rely on that order, so a new element belongs at the end with
        // the count of 11 raised to match.
        zi4 builder = new zi4("com.garmetix.core.co.chat.MediaRef", INSTANCE, 11);
        builder.j("id", false);
        builder.j("kind", false);
        builder.j("size", false);
        builder.j("sha256", false);
        builder.j("ext", false);
        builder.j("w", true);
        builder.j("h", true);
        builder.j("durationMs", true);
        builder.j("thumb", true);
        builder.j("wave", true);
        builder.j("via", true);
        descriptor = builder;
    }

    @Override
    public final void a(wq5 encoder, Object value) {
        MediaRef media = (MediaRef) value;
        // A null value throws a NullPointerException here, before any structure is opened.
        media.getClass();
        yb5 descriptor = MediaRefSerializer.descriptor;
        wq5 composite = encoder.a(descriptor);
        String id = media.id;
        String via = media.via;
        String wave = media.wave;
        String thumb = media.thumb;
        long durationMs = media.durationMs;
        int height = media.height;
        int width = media.width;
        composite.u(descriptor, 0, id);
        composite.u(descriptor, 1, media.kind);
        composite.n(descriptor, 2, media.size);
        composite.u(descriptor, 3, media.sha256);
        composite.u(descriptor, 4, media.ext);
        // Width, height and duration are left out when zero, and thumb, wave and via when null,
        // unless w(descriptor) returns true.
        if (composite.w(descriptor) || width != 0) {
            composite.l(5, width, descriptor);
        }
        if (composite.w(descriptor) || height != 0) {
            composite.l(6, height, descriptor);
        }
        if (composite.w(descriptor) || durationMs != 0L) {
            composite.n(descriptor, 7, durationMs);
        }
        if (composite.w(descriptor) || thumb != null) {
            composite.p(descriptor, 8, hr5.a, thumb);
        }
        if (composite.w(descriptor) || wave != null) {
            composite.p(descriptor, 9, hr5.a, wave);
        }
        if (composite.w(descriptor) || via != null) {
            composite.p(descriptor, 10, hr5.a, via);
        }
        composite.v(descriptor);
    }

    @Override
    public final Object b(c51 decoder) {
        yb5 descriptor = MediaRefSerializer.descriptor;
        du0 composite = decoder.s(descriptor);
        long size = 0L;
        long durationMs = 0L;
        String via = null;
        int running = 1;
        String thumb = null;
        String wave = null;
        // Bit i is set for each element index i read, so a record holding id through ext plus
        // width gives 0x3F.
        int bits = 0;
        String id = null;
        String kind = null;
        String sha256 = null;
        String ext = null;
        int width = 0;
        int height = 0;
        while (running != 0) {
            int index = composite.f(descriptor);
            switch (index) {
                // -1 ends the loop. Elements are accepted in any order, and optional ones that
                // never arrive keep their 0 or null starting values.
                case -1:
                    running = 0;
                    continue;
                case 0:
                    id = composite.j(descriptor, 0);
                    bits |= 1;
                    continue;
                case 1:
                    kind = composite.j(descriptor, 1);
                    bits |= 2;
                    continue;
                case 2:
                    size = composite.C(descriptor, 2);
                    bits |= 4;
                    continue;
                case 3:
                    sha256 = composite.j(descriptor, 3);
                    bits |= 8;
                    continue;
                case 4:
                    ext = composite.j(descriptor, 4);
                    bits |= 0x10;
                    continue;
                case 5:
                    width = composite.q(descriptor, 5);
                    bits |= 0x20;
                    continue;
                case 6:
                    height = composite.q(descriptor, 6);
                    bits |= 0x40;
                    continue;
                case 7:
                    durationMs = composite.C(descriptor, 7);
                    bits |= 0x80;
                    continue;
                case 8:
                    thumb = (String) composite.w(descriptor, 8, hr5.a, thumb);
                    bits |= 0x100;
                    continue;
                case 9:
                    wave = (String) composite.w(descriptor, 9, hr5.a, wave);
                    bits |= 0x200;
                    continue;
                case 10:
                    via = (String) composite.w(descriptor, 10, hr5.a, via);
                    bits |= 0x400;
                    continue;
                // An index outside 0 to 10 goes to ErrorThrowers.throwUnknownField; the null
                // return is reached only if that call returns.
                default:
                    ErrorThrowers.throwUnknownField(index);
                    return null;
            }
        }
        composite.m(descriptor);
        // The values are passed in element order, after the bits mask.
        return new MediaRef(bits, id, kind, size, sha256, ext, width, height, durationMs, thumb, wave, via);
    }

    @Override
    public final ds2[] c() {
        hr5 stringSerializer = hr5.a;
        ds2 thumbSerializer = e10.a(stringSerializer);
        ds2 waveSerializer = e10.a(stringSerializer);
        ds2 viaSerializer = e10.a(stringSerializer);
        ds2[] serializers = new ds2[11];
        serializers[0] = stringSerializer;
        serializers[1] = stringSerializer;
        f93 longSerializer = (f93) (serializers[2] = f93.a);
        serializers[3] = stringSerializer;
        serializers[4] = stringSerializer;
        serializers[6] = serializers[5] = ai2.a;
        serializers[7] = longSerializer;
        serializers[8] = thumbSerializer;
        serializers[9] = waveSerializer;
        serializers[10] = viaSerializer;
        return serializers;
    }

    @Override
    public final yb5 d() {
        return descriptor;
    }
}
