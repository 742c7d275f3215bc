/*
 * Feeds PCM WAV data into a track output. The constructor checks the block size and builds the
 * track format. writeSamples buffers about a tenth of a second of bytes and commits them as
 * whole-frame samples with timestamps, and queueSample publishes the seek map and format. reset
 * sets the base timestamp and clears the byte and frame counters.
 */
package unnamed;

import java.math.RoundingMode;

public final class WavAudioSink implements AudioSink {
    public int bufferedBytes;
    public final int bufferSize;
    public final TrackOutput output;
    public final ExtractorOutput trackOutput;
    public final WavFormat wavFormat;
    public final Format wavMediaFormat;

    public long startTimeUs;

    public long framesWritten;

    public WavAudioSink(ExtractorOutput output, TrackOutput trackOutput, WavFormat wavFormat, String containerMimeType, int encoding) throws DataSourceException {
        // The field names are crossed with the parameters: trackOutput holds the ExtractorOutput
        // and output holds the TrackOutput.
        this.trackOutput = output;
        this.output = trackOutput;
        this.wavFormat = wavFormat;
        // 16-bit stereo gives 4 bytes per frame; a header that declares any other block size is
        // rejected.
        int bytesPerFrame = (wavFormat.bitsPerSample * wavFormat.channelCount) / 8;
        if (wavFormat.blockSize != bytesPerFrame) {
            throw DataSourceException.create("Expected block size: " + bytesPerFrame + "; got: " + wavFormat.blockSize, null);
        }
        int i = wavFormat.sampleRate * bytesPerFrame;
        int bitrate = i * 8;
        // One tenth of a second of data but never less than one frame: 44100 Hz at 4 bytes per
        // frame gives 17640 bytes.
        this.bufferSize = Math.max(bytesPerFrame, i / 10);
        FormatBuilder formatBuilder = new FormatBuilder();
        formatBuilder.sampleMimeType = MimeTypes.normalize("audio/wav");
        formatBuilder.containerMimeType = MimeTypes.normalize(containerMimeType);
        formatBuilder.averageBitrate = bitrate;
        formatBuilder.peakBitrate = bitrate;
        formatBuilder.maxInputSize = this.bufferSize;
        formatBuilder.channelCount = wavFormat.channelCount;
        formatBuilder.pcmEncoding = wavFormat.formatType == 0 ? -1 : wavFormat.formatType << 2;
        formatBuilder.sampleRate = wavFormat.sampleRate;
        formatBuilder.encoding = encoding;
        this.wavMediaFormat = new Format(formatBuilder);
    }

    @Override
    public final void reset(long startTimeUs) {
        this.startTimeUs = startTimeUs;
        this.bufferedBytes = 0;
        this.framesWritten = 0L;
    }

    @Override
    public final boolean writeSamples(ExtractorInput input, long bytesLeft) {
        while (bytesLeft > 0 && this.bufferedBytes < this.bufferSize) {
            int sampleBytesWritten = this.output.sampleData(input, (int) Math.min(this.bufferSize - this.bufferedBytes, bytesLeft), true);
            // -1 marks the end of input, which ends the loop and makes the method return true.
            if (sampleBytesWritten == -1) {
                bytesLeft = 0;
            } else {
                this.bufferedBytes += sampleBytesWritten;
                bytesLeft -= sampleBytesWritten;
            }
        }
        int frameCount = this.bufferedBytes / this.wavFormat.blockSize;
        if (frameCount > 0) {
            // Only whole frames are committed, and leftover bytes stay pending as the offset; with
            // block size 4 and 10 bytes buffered, 8 go out and 2 remain. The timestamp adds
            // framesWritten converted to microseconds at sampleRate, rounded down.
            this.output.sampleMetadata(this.startTimeUs + Tags.scaleLongTimestamp(this.framesWritten, 1000000L, (long) this.wavFormat.sampleRate, RoundingMode.DOWN), 1, frameCount * this.wavFormat.blockSize, this.bufferedBytes - (frameCount * this.wavFormat.blockSize), null);
            this.framesWritten += frameCount;
            this.bufferedBytes -= frameCount * this.wavFormat.blockSize;
        }
        return bytesLeft <= 0;
    }

    @Override
    public final void queueSample(int i, long j) {
        PendingWrite newSeekPoints = new PendingWrite(this.wavFormat, 1, i, j);
        this.trackOutput.seekMap(newSeekPoints);
        this.output.setFormat(this.wavMediaFormat);
        this.output.queue(newSeekPoints.durationUs);
    }
}
