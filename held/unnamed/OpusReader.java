/*
 * Recognises this stream's two leading header packets and records them as a Format on the shared
 * codecWrapper. A packet matching the first signature creates the Format. A later packet matching
 * the second merges its comment metadata into that Format, once, until a resetting discontinuity
 * clears headersRead.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class OpusReader extends BaseAudioReader {
    public static final byte[] opusHeadMagic = {79, 112, 117, 115, 72, 101, 97, 100};
    public static final byte[] opusTagsMagic = {79, 112, 117, 115, 84, 97, 103, 115};
    public boolean headersRead;

    public OpusReader() {
    }

    /**
     * Checks the next magic.length bytes without consuming them: the position is saved and
     * restored, so the packet is unchanged afterwards. With too few bytes left it returns false
     * without reading.
     */
    public static boolean peekMatches(ByteBuffer2 packet, byte[] magic) {
        if (packet.bytesLeft() < magic.length) {
            return false;
        }
        int position = packet.position;
        byte[] peeked = new byte[magic.length];
        packet.readBytes(0, peeked, magic.length);
        packet.setPosition(position);
        return Arrays.equals(peeked, magic);
    }

    @Override
    public final long getDurationUs(ByteBuffer2 packet) {
        byte[] data = packet.data;
        // A one-byte packet uses 0 for the second byte. The result is scaled by sampleRate and
        // divided by 1,000,000, so 20,000 at 48,000 gives 960.
        long duration = CollectionUtils.packetDuration(data[0], data.length > 1 ? data[1] : (byte) 0);
        return this.sampleRate * duration / 1000000L;
    }

    @Override
    public final void onDiscontinuity(boolean reset) {
        super.onDiscontinuity(reset);
        if (reset) {
            this.headersRead = false;
        }
    }

    @Override
    public final boolean readHeaders(ByteBuffer2 packet, long position, CodecWrapper codecWrapper) throws DataSourceException {
        if (peekMatches(packet, opusHeadMagic)) {
            byte[] header = Arrays.copyOf(packet.data, packet.limit);
            int channelCount = header[9] & 255;
            ArrayList initData = CollectionUtils.buildInitData(header);
            // A Format already set on the wrapper is kept, and the method then still returns true.
            if (codecWrapper.delegate == null) {
                FormatBuilder formatBuilder = new FormatBuilder();
                formatBuilder.containerMimeType = MimeTypes.normalize("audio/ogg");
                formatBuilder.sampleMimeType = MimeTypes.normalize("audio/opus");
                formatBuilder.channelCount = channelCount;
                formatBuilder.sampleRate = 48000;
                formatBuilder.initializationData = initData;
                codecWrapper.delegate = new Format(formatBuilder);
                return true;
            }
        } else {
            boolean isTags = peekMatches(packet, opusTagsMagic);
            Format format = (Format) codecWrapper.delegate;
            if (!isTags) {
                // getClass throws NullPointerException when no Format has been built yet.
                format.getClass();
                return false;
            }
            format.getClass();
            if (!this.headersRead) {
                this.headersRead = true;
                // Steps past the eight signature bytes before reading the comment header.
                packet.skipBytes(8);
                Metadata metadata = MetadataParser.parse(ListUtils.asList((String[]) AsciiUtil.readCommentHeader(packet, false, false).comments));
                if (metadata != null) {
                    FormatBuilder formatBuilder = ((Format) codecWrapper.delegate).buildUpon();
                    formatBuilder.metadata = metadata.merge(((Format) codecWrapper.delegate).metadata);
                    codecWrapper.delegate = new Format(formatBuilder);
                    return true;
                }
            }
        }
        return true;
    }
}
