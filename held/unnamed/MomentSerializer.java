/*
 * Encodes and decodes a Moment as a structure of six indexed fields: id, track, positionMs, emoji,
 * at and lyric. The static descriptor names the fields by index, and c returns one serializer per
 * index in the same order, so a field added or moved must change descriptor, c, b and a together.
 * b reads fields in whatever order the decoder gives their indices and records which ones arrived
 * in seenMask; a writes them in index order. Lyric is the only field marked optional and the only
 * nullable one.
 */
package unnamed;

public final class MomentSerializer implements j42 {
    private static final yb5 descriptor;
    public static final MomentSerializer INSTANCE = new MomentSerializer();

    static {
        // The 6 is the field count and must match the six j calls below.
        zi4 descriptorBuilder = new zi4("moment", INSTANCE, 6);
        descriptorBuilder.j("id", false);
        descriptorBuilder.j("track", false);
        descriptorBuilder.j("positionMs", false);
        descriptorBuilder.j("emoji", false);
        descriptorBuilder.j("at", false);
        descriptorBuilder.j("lyric", true);
        descriptor = descriptorBuilder;
    }

    @Override
    public ds2[] c() {
        hr5 stringSerializer = hr5.a;
        ds2 nullableString = e10.a(stringSerializer);
        return new ds2[]{stringSerializer, TrackSerializer.INSTANCE, f93.a, stringSerializer, f93.a, nullableString};
    }

    @Override
    public Object b(c51 decoder) {
        yb5 serialDescriptor = descriptor;
        du0 beginStructure = decoder.s(serialDescriptor);
        String id = null;
        Track track = null;
        long positionMs = 0;
        String emoji = null;
        long at = 0;
        boolean decoding = true;
        String lyric = null;
        // Bit n is set when field n is read, so a stream holding only id and at yields 1 | 16 =
        // 17, which the Moment constructor receives along with the values.
        int seenMask = 0;

        while (decoding) {
            int index = beginStructure.f(serialDescriptor);
            switch (index) {
                case 0: {
                    id = beginStructure.j(serialDescriptor, 0);
                    seenMask |= 1;
                    break;
                }
                case 1: {
                    track = (Track) beginStructure.p(serialDescriptor, 1, TrackSerializer.INSTANCE, track);
                    seenMask |= 2;
                    break;
                }
                case 2: {
                    positionMs = beginStructure.C(serialDescriptor, 2);
                    seenMask |= 4;
                    break;
                }
                case 3: {
                    emoji = beginStructure.j(serialDescriptor, 3);
                    seenMask |= 8;
                    break;
                }
                case 4: {
                    at = beginStructure.C(serialDescriptor, 4);
                    seenMask |= 16;
                    break;
                }
                case 5: {
                    lyric = (String) beginStructure.w(serialDescriptor, 5, hr5.a, lyric);
                    seenMask |= 32;
                    break;
                }
                // Index -1 from f ends the loop.
                case -1: {
                    decoding = false;
                    break;
                }
                // An index outside 0 to 5 goes to fl3.d and b returns null.
                default: {
                    fl3.d(index);
                    return null;
                }
            }
        }

        // The structure is ended only after every field has been read.
        beginStructure.m(serialDescriptor);

        return new Moment(seenMask, id, track, positionMs, emoji, at, lyric);
    }

    @Override
    public yb5 d() {
        return descriptor;
    }

    @Override
    public void a(wq5 encoder, Object obj) {
        Moment moment = (Moment) obj;
        yb5 serialDescriptor = descriptor;
        // Fields 0 to 4 are written unconditionally.
        wq5 orBeginStructure = encoder.a(serialDescriptor);
        orBeginStructure.u(serialDescriptor, 0, moment.id);
        orBeginStructure.q(serialDescriptor, 1, TrackSerializer.INSTANCE, moment.track);
        orBeginStructure.n(serialDescriptor, 2, moment.positionMs);
        orBeginStructure.u(serialDescriptor, 3, moment.emoji);
        orBeginStructure.n(serialDescriptor, 4, moment.at);

        // the optional lyric is only written when present or when defaults are encoded
        String lyric = moment.lyric;
        if (orBeginStructure.w(serialDescriptor) || (lyric != null)) {
            orBeginStructure.p(serialDescriptor, 5, hr5.a, lyric);
        }

        orBeginStructure.v(serialDescriptor);
    }
}
