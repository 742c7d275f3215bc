/*
 * Detects and reads a stream of headered audio frames, passing raw bytes to an AdtsReader that
 * handles them. init must run first: it stores the output, has the reader create its tracks and
 * ends track setup. Each read call pulls up to 2048 bytes into readBuffer and hands them to the
 * reader, publishing a ConstantSeekMap once on the first call. sniff peeks past any leading tagged
 * headers and accepts the stream only after four consecutive frame headers. seek clears
 * timestampRead, so the next read gives timestampOffset to the reader before consuming bytes.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class AdtsExtractor implements Extractor {
    public final AdtsReader reader = new AdtsReader(null, 0, true, "audio/mp4a-latm");
    public final ByteBuffer2 readBuffer = new ByteBuffer2(2048);
    /**
     * Peek offset of the first frame candidate found by sniff; -1 until set, and only the first
     * sniff call sets it.
     */
    public long firstFramePosition = -1L;
    public boolean timestampRead;
    public long timestampOffset;
    public final ByteBuffer2 scratch = new ByteBuffer2(10);
    public final BitArray bitArray;
    public ExtractorOutput output;
    public boolean outputStarted;
    
    public AdtsExtractor() {
        this.bitArray = new BitArray(this.scratch.data, this.scratch.data.length);
    }
    
    @Override
    public final void release() {
    }
    
    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws UnsupportedEncodingException, OpenException, DataSourceException {
        // Throws NullPointerException if init has not stored an output yet.
        this.output.getClass();
        input.getLength();
        ByteBuffer2 buffer = this.readBuffer;
        int bytesRead = input.read(buffer.data, 0, 2048);
        boolean readEnded = bytesRead == -1;
        if (!this.outputStarted) {
            // Published before the end-of-input check, so even an empty stream gets a seek map.
            this.output.seekMap(new ConstantSeekMap(-9223372036854775807L));
            this.outputStarted = true;
        }
        
        if (readEnded) {
            // -1 signals end of input; 0 asks the caller to call read again.
            return -1;
        } else {
            buffer.setPosition(0);
            buffer.setLimit(bytesRead);
            // Runs once after construction and once after each seek, so the reader's clock
            // restarts at the seek time before any new bytes reach it.
            if (!this.timestampRead) {
                AdtsReader adtsReader = this.reader;
                long timeUs = this.timestampOffset;
                adtsReader.timeUs = timeUs;
                this.timestampRead = true;
            }
            
            this.reader.consume(buffer);
            return 0;
        }
    }
    
    @Override
    public final boolean sniff(ExtractorInput input) {
        int startPos = 0;
        
        while (true) {
            ByteBuffer2 scratchBuffer = this.scratch;
            input.peekBytes(0, scratchBuffer.data, 10);
            scratchBuffer.setPosition(0);
            // Each pass checks whether the ten peeked bytes start with the fixed three-byte
            // marker; if not, frame scanning begins at startPos, otherwise that header is skipped
            // and the loop checks again.
            if (scratchBuffer.readUnsignedInt24() != 4801587) {
                input.resetPeekPosition();
                input.advancePeekPosition(startPos);
                if (this.firstFramePosition == -1L) {
                    this.firstFramePosition = startPos;
                }
                
                int summedFrameSize = 0;
                int candidateFrameSize = 0;
                int searchStartPos = startPos;
                do {
                    DefaultExtractorInput peekInput = (DefaultExtractorInput) input;
                    peekInput.peekFully(scratchBuffer.data, 0, 2, false);
                    scratchBuffer.setPosition(0);
                    // The mask keeps the top twelve bits, which must all be set, and requires bits
                    // 1 and 2 to be clear; bits 0 and 3 may be either value.
                    if ((scratchBuffer.readUnsignedShort() & 0xfff6) == 65520) {
                        ++summedFrameSize;
                        // summedFrameSize counts consecutive valid headers and candidateFrameSize
                        // sums their lengths; e.g. when the fourth header follows three 200-byte
                        // frames the values are 4 and 600, so sniff succeeds.
                        if (summedFrameSize >= 4 && candidateFrameSize > 188) {
                            return true;
                        }
                        
                        peekInput.peekFully(scratchBuffer.data, 0, 4, false);
                        BitArray bits = new BitArray(scratchBuffer.data, scratchBuffer.data.length);
                        bits.skipBits(14);
                        // Skipping 14 bits of these four bytes and reading 13 gives the frame
                        // length, which includes the six bytes already peeked, hence the advance
                        // by frameSize - 6.
                        int frameSize = bits.readBits(13);
                        // A length of 6 or less holds no payload, so the scan restarts one byte
                        // further on with both counters cleared.
                        if (frameSize <= 6) {
                            ++searchStartPos;
                            peekInput.peekPosition = 0;
                            peekInput.peekAhead(searchStartPos, false);
                            summedFrameSize = 0;
                            candidateFrameSize = 0;
                        } else {
                            peekInput.peekAhead(frameSize - 6, false);
                            candidateFrameSize += frameSize;
                        }
                    } else {
                        ++searchStartPos;
                        peekInput.peekPosition = 0;
                        peekInput.peekAhead(searchStartPos, false);
                        summedFrameSize = 0;
                        candidateFrameSize = 0;
                    }
                } while (searchStartPos - startPos < 8192);
                
                return false;
            }
            
            // After the three marker bytes, three more are skipped so the synchsafe size (7 bits
            // per byte) is read from bytes 6-9; the skipped header spans ten bytes plus that size.
            scratchBuffer.skipBytes(3);
            int framesSize = scratchBuffer.readSynchSafeInt();
            int frameSize = 10 + framesSize;
            startPos += frameSize;
            input.advancePeekPosition(framesSize);
        }
    }
    
    @Override
    public final void seek(long position, long timeUs) {
        this.timestampRead = false;
        // The reader's own state is reset here; timestampOffset is applied lazily on the next
        // read.
        this.reader.seek();
        this.timestampOffset = timeUs;
    }
    
    @Override
    public final void init(ExtractorOutput output) {
        this.output = output;
        TrackIdGenerator idGenerator = new TrackIdGenerator(0, 1);
        // Tracks are created before endTracks tells the output that no more will follow.
        this.reader.createTracks(output, idGenerator);
        output.endTracks();
    }
}
