/*
 * Feeds PCM byte buffers through a Sonic instance and hands back what it produces, counting bytes
 * in and out to map durations. Callers configure a format, then flush to build or empty the Sonic,
 * then alternate queueInput and getOutput, and call queueEndOfStream to drain. Nearly every method
 * reads or changes the shared Sonic, which only flush creates, and reset returns every field to
 * the unconfigured state.
 */
package unnamed;

import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SonicAudioProcessor implements AudioProcessor {
    public float speed;
    public float pitch;
    public AudioFormat inputFormat;
    public AudioFormat outputFormat;
    public AudioFormat activeInputFormat;
    public AudioFormat activeOutputFormat;
    public boolean configured;
    public Sonic sonic;
    public ByteBuffer inputBuffer;
    public ByteBuffer outputBuffer;
    public long inputBytes;
    public long outputFrames;
    public boolean ended;

    public SonicAudioProcessor() {
        this.reset();
    }

    @Override  // unnamed.AudioProcessor
    public boolean isEnded() {
        // Ended is only possible after queueEndOfStream. It is then reported once the Sonic holds
        // nothing pending, or at once when there is no Sonic.
        if(this.ended) {
            Sonic sonic = this.sonic;
            if(sonic != null) {
                Preconditions2.checkState(sonic.k >= 0);
                int pendingSamples = sonic.k * sonic.b;
                if(sonic.i.o() * pendingSamples != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override  // unnamed.AudioProcessor
    public ByteBuffer getOutput() {
        Sonic sonic = this.sonic;
        if(sonic != null) {
            int channels = sonic.b;
            Preconditions2.checkState(sonic.k >= 0);
            int pendingSamples = sonic.k * channels;
            int outputSize = sonic.i.o() * pendingSamples;
            // With nothing pending, the scratch buffer is left untouched and outputBuffer is
            // returned as it is.
            if(outputSize > 0) {
                // Between resets the scratch buffer is only replaced when it is too small, so its
                // capacity only grows and later chunks reuse it.
                if(this.inputBuffer.capacity() < outputSize) {
                    this.inputBuffer = ByteBuffer.allocateDirect(outputSize).order(ByteOrder.nativeOrder());
                }
                else {
                    ((Buffer)this.inputBuffer).clear();
                }
                ByteBuffer buffer = this.inputBuffer;
                Preconditions2.checkState(sonic.k >= 0);
                // frames is capped by both the buffer's space and the pending count, so a partial
                // read leaves the rest for the next call.
                int frames = Math.min(buffer.remaining() / (sonic.i.o() * channels), sonic.k);
                sonic.i.b(frames, buffer);
                sonic.k -= frames;
                // Shift the frames that did not fit to the front of the sample array.
                System.arraycopy(sonic.i.h(), frames * channels, sonic.i.h(), 0, sonic.k * channels);
                ((Buffer)this.inputBuffer).flip();
                // Grows by the byte size of each chunk, not by a frame count; g compares this
                // total with inputBytes.
                this.outputFrames += (long)outputSize;
                // The same scratch buffer is handed out each time, so the caller must consume it
                // before the next getOutput overwrites it.
                this.outputBuffer = this.inputBuffer;
            }
        }
        ByteBuffer output = this.outputBuffer;
        // Each chunk is returned once; the next call gives EMPTY_BUFFER unless new output was
        // produced.
        this.outputBuffer = AudioProcessor.EMPTY_BUFFER;
        return output;
    }

    @Override  // unnamed.AudioProcessor
    public void flush(FlushParams params) {
        // An inactive processor keeps its Sonic and its active formats, but the counters below are
        // still cleared.
        if(this.isActive()) {
            this.activeInputFormat = this.inputFormat;
            this.activeOutputFormat = this.outputFormat;
            // After configure, the Sonic is rebuilt from the newly active formats. The last
            // argument is true only for encoding 4.
            if(this.configured) {
                this.sonic = new Sonic(this.activeInputFormat.a, this.activeInputFormat.b, this.speed, this.pitch, this.activeOutputFormat.a, this.activeInputFormat.c == 4);
            }
            else {
                // Without a new configure, the existing Sonic is emptied in place instead of being
                // rebuilt.
                Sonic sonic = this.sonic;
                if(sonic != null) {
                    sonic.j = 0;
                    sonic.k = 0;
                    sonic.l = 0;
                    sonic.m = 0;
                    sonic.n = 0;
                    sonic.o = 0;
                    sonic.p = 0;
                    sonic.q = 0.0;
                    sonic.i.flush();
                }
            }
        }
        this.outputBuffer = AudioProcessor.EMPTY_BUFFER;
        this.inputBytes = 0L;
        this.outputFrames = 0L;
        this.ended = false;
    }

    @Override  // unnamed.AudioProcessor
    public void queueInput(ByteBuffer buffer) {
        // Empty buffers return before the Sonic is touched, so they are accepted even before the
        // first flush.
        if(!buffer.hasRemaining()) {
            return;
        }
        Sonic sonic = this.sonic;
        // Throws NullPointerException when no flush has built a Sonic yet.
        sonic.getClass();
        int size = buffer.remaining();
        this.inputBytes += (long)size;
        int remaining = buffer.remaining();
        int channels = sonic.b;
        int frames = remaining / (sonic.i.o() * channels);
        sonic.i.p(frames);
        sonic.i.a(remaining, buffer);
        sonic.j += frames;
        sonic.b();
    }

    @Override  // unnamed.AudioProcessor
    public AudioFormat configure(AudioFormat format) throws UnhandledFormatException {
        int encoding = format.c;
        // Only encodings 2 and 4 pass. Any other value throws before a field changes, so a failed
        // configure leaves the previous setup intact.
        if(encoding != 2 && encoding != 4) {
            throw new UnhandledFormatException(format);
        }
        int sampleRate = format.a;
        this.inputFormat = format;
        // The output format repeats the input's sample rate, field b and encoding, and it takes
        // effect only at the next flush.
        AudioFormat configuredFormat = new AudioFormat(sampleRate, format.b, encoding);
        this.outputFormat = configuredFormat;
        this.configured = true;
        return configuredFormat;
    }

    @Override  // unnamed.AudioProcessor
    public void queueEndOfStream() {
        Sonic sonic = this.sonic;
        if(sonic != null) {
            int inputFrames = sonic.j;
            float sonicSpeed = sonic.c;
            float sonicPitch = sonic.d;
            double rate = sonic.e * sonicPitch;
            int offsetFrames = sonic.o;
            // With inputFrames 1000, offsetFrames 0, sonicSpeed and sonicPitch 1, rate 1, and
            // sonic.q and sonic.l at 0, this is sonic.k plus (int)1000.5, which is 1000. The +0.5
            // rounds a non-negative quotient to the nearest integer.
            int expectedOutputFrames = sonic.k + (int)((((double)(inputFrames - offsetFrames)) / (sonicSpeed / sonicPitch) + offsetFrames + sonic.q + sonic.l) / rate + 0.5);
            sonic.q = 0.0;
            // Append silence so that the remaining input gets processed.
            int silence = sonic.h * 2;
            sonic.i.p(silence + inputFrames);
            sonic.i.c(inputFrames * sonic.b, silence);
            sonic.j = silence + sonic.j;
            sonic.b();
            // Any pending count beyond the estimate is dropped, and a negative estimate becomes 0.
            if(sonic.k > expectedOutputFrames) {
                sonic.k = Math.max(expectedOutputFrames, 0);
            }
            // Clearing these after the final pass means g no longer subtracts any pending input.
            sonic.j = 0;
            sonic.o = 0;
            sonic.l = 0;
        }
        // Set even without a Sonic, so isEnded then returns true at once.
        this.ended = true;
    }

    @Override  // unnamed.AudioProcessor
    public long g(long duration) {
        // Until 1024 output bytes are counted, the estimate is duration / speed; for example, 1000
        // at speed 2 gives 500.
        if(this.outputFrames >= 1024L) {
            long inputBytes = this.inputBytes;
            Sonic sonic = this.sonic;
            sonic.getClass();
            int pendingSamples = sonic.j * sonic.b;
            // Input still waiting inside the Sonic is subtracted, so only processed input enters
            // the ratio.
            long processedInputBytes = inputBytes - sonic.i.o() * pendingSamples;
            int outputSampleRate = this.activeOutputFormat.a;
            int inputSampleRate = this.activeInputFormat.a;
            long outputSize = this.outputFrames;
            if(outputSampleRate == inputSampleRate) {
                return Tags.scaleLargeValue(duration, outputSize, processedInputBytes, RoundingMode.DOWN);
            }
            // When the rates differ, each side is multiplied by the other format's sample rate
            // before scaling, and the result is rounded down.
            return Tags.scaleLargeValue(duration, outputSize * ((long)inputSampleRate), processedInputBytes * ((long)outputSampleRate), RoundingMode.DOWN);
        }
        return (long)(((double)duration) / this.speed);
    }

    @Override  // unnamed.AudioProcessor
    public boolean isActive() {
        // Active when an output rate is set and either speed or pitch differs from 1 by at least
        // 0.0001, or the two rates differ. For example, speed 1.00005 still counts as 1.
        if(this.outputFormat.a != -1 && (!(Math.abs(this.speed - 1.0f) < 0.0001f) || !(Math.abs(this.pitch - 1.0f) < 0.0001f) || this.outputFormat.a != this.inputFormat.a)) {
            return true;
        }
        return false;
    }

    @Override  // unnamed.AudioProcessor
    public void reset() {
        this.speed = 1.0f;
        this.pitch = 1.0f;
        this.inputFormat = AudioFormat.NOT_SET;
        this.outputFormat = this.inputFormat;
        this.activeInputFormat = this.inputFormat;
        this.activeOutputFormat = this.inputFormat;
        this.outputBuffer = AudioProcessor.EMPTY_BUFFER;
        this.inputBuffer = this.outputBuffer;
        this.configured = false;
        // With the Sonic dropped, queueInput and g fail until configure and a flush rebuild it.
        this.sonic = null;
        this.inputBytes = 0L;
        this.outputFrames = 0L;
        this.ended = false;
    }
}
