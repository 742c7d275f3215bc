/*
 * Float-sample backend of a buffer codec. It keeps interleaved input, output and overlap arrays
 * sized frames times channels and grows them on demand. It moves floats to and from ByteBuffers
 * and does the signal math: window averaging, period search, crossfade and interpolation.
 * findPeriod leaves its best and worst scores in fields that clearBuffers and isReady read, so
 * isReady reflects the latest search.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public final class FloatAudioBuffer implements BufferCodec {
    public final BufferConfig config;
    public float[] inputBuffer;
    public double lastEnergy;
    public double lastEnergyCopy;
    public double lastPeak;
    public float[] outputBuffer;
    public float[] overlapBuffer;
    public final float[] sumBuffer;

    public FloatAudioBuffer(BufferConfig config) {
        this.config = config;
        int i = config.frameCount;
        this.sumBuffer = new float[i];
        int i2 = config.channels;
        this.inputBuffer = new float[i * i2];
        this.outputBuffer = new float[i * i2];
        this.overlapBuffer = new float[i * i2];
    }

    @Override
    public final void setLimit(int minChannels) {
        // The grow methods take a frame count. The array may be replaced, so any reference
        // obtained earlier from the getters goes stale.
        this.overlapBuffer = growBuffer(this.overlapBuffer, this.config.overlapOffset, minChannels);
    }

    @Override
    public final void setCapacity(int minChannels) {
        this.inputBuffer = growBuffer(this.inputBuffer, this.config.inputOffset, minChannels);
    }

    @Override
    public final void setMode(int minChannels) {
        this.outputBuffer = growBuffer(this.outputBuffer, this.config.outputOffset, minChannels);
    }

    @Override
    public final void writeBuffer(int bytes, ByteBuffer src) {
        // The float view keeps its own position, so src is advanced by hand afterwards; bytes / 4
        // floats land at frame inputOffset.
        FloatBuffer floatBuffer = src.asFloatBuffer();
        floatBuffer.get(this.inputBuffer, this.config.inputOffset * this.config.channels, bytes / 4);
        ((Buffer) src).position(src.position() + bytes);
    }

    @Override
    public final void readBuffer(int frames, ByteBuffer dst) {
        FloatBuffer floatBuffer = dst.asFloatBuffer();
        floatBuffer.put(this.outputBuffer, 0, frames * this.config.channels);
        ((Buffer) dst).position((frames * 4 * this.config.channels) + dst.position());
    }

    @Override
    public final void setRange(int sourceIndex, int frameCount) {
        for (int i = 0; i < this.config.channels * frameCount; i++) {
            // sourceIndex is a raw float index, while the count is in frames.
            this.inputBuffer[sourceIndex + i] = 0.0f;
        }
    }

    @Override
    public final void moveRange(int frameCount, int destinationIndex) {
        // Averages windows of destinationIndex frames, with channels mixed, starting at frame
        // frameCount. For example, 1000 frames, factor 4 and 2 channels give 250 entries of 8
        // floats each.
        int periods = this.config.frameCount / destinationIndex;
        int window = destinationIndex * this.config.channels;
        int inputOffset = this.config.channels * frameCount;
        for (int i = 0; i < periods; i++) {
            double energy = 0.0d;
            for (int j = 0; j < window; j++) {
                energy += (double) this.inputBuffer[(i * window) + inputOffset + j];
            }
            this.sumBuffer[i] = (float) (energy / window);
        }
    }

    @Override
    public final int compareRange(int start1, int count1, int start2) {
        return findPeriod(this.inputBuffer, start1, count1, start2);
    }

    @Override
    public final int indexOf(int start, int target) {
        return findPeriod(this.sumBuffer, 0, start, target);
    }

    @Override
    public final void applyRegion(int i, int sourceBase, int sign, int count, int destBase) {
        float[] output = this.outputBuffer;
        float[] input = this.inputBuffer;
        for (int channel = 0; channel < sourceBase; channel++) {
            int outputIndex = (sign * sourceBase) + channel;
            int destIndex = (destBase * sourceBase) + channel;
            int inputIndex = (count * sourceBase) + channel;
            for (int frame = 0; frame < i; frame++) {
                // Crossfades over i frames from the frames at count to those at destBase; with i =
                // 4, frame 1 is 3/4 of the first plus 1/4 of the second. sourceBase acts as both
                // channel count and stride.
                output[outputIndex] = ((input[inputIndex] * (i - frame)) + (input[destIndex] * frame)) / i;
                outputIndex += sourceBase;
                inputIndex += sourceBase;
                destIndex += sourceBase;
            }
        }
    }

    @Override
    public final void clearBuffers() {
        // Keeps the last best score so isReady can compare the next search against it.
        this.lastEnergyCopy = this.lastEnergy;
    }

    @Override
    public final void flush() {
        this.lastEnergyCopy = 0.0d;
        this.lastEnergy = 0.0d;
        this.lastPeak = 0.0d;
    }

    @Override
    public final boolean isReady() {
        // True only if the best score and minPeriod are non-zero, the worst score is at most three
        // times the best, and twice the best exceeds three times the kept previous score.
        return (this.lastEnergy == 0.0d || this.config.minPeriod == 0 || this.lastPeak > this.lastEnergy * 3.0d || this.lastEnergy * 2.0d <= this.lastEnergyCopy * 3.0d) ? false : true;
    }

    @Override
    public final void seekTo(long start, int sourceBase, long i) {
        for (int channel = 0; channel < this.config.channels; channel++) {
            // weight reduces to i, so this interpolates overlap frames sourceBase and sourceBase +
            // 1 by length / i. For example, i = 10, periods 2 and stride * start = 25 give length
            // 5, which is the midpoint.
            long nextWeight = (this.config.periods + 1) * i;
            long length = nextWeight - (this.config.stride * start);
            long weight = nextWeight - (this.config.periods * i);
            this.outputBuffer[(this.config.outputOffset * this.config.channels) + channel] = ((this.overlapBuffer[(sourceBase * this.config.channels) + channel] * length) + (this.overlapBuffer[(sourceBase * this.config.channels) + this.config.channels + channel] * (weight - length))) / weight;
        }
    }

    @Override
    public final Object getBufferState() {
        return this.inputBuffer;
    }

    @Override
    public final Object getSnapshot() {
        return this.outputBuffer;
    }

    @Override
    public final Object getHandle() {
        return this.overlapBuffer;
    }

    @Override
    public final int getCount() {
        // Bytes per float, matching the factor 4 used in writeBuffer and readBuffer.
        return 4;
    }

    public final float[] growBuffer(float[] array, int base, int offset) {
        if (base + offset <= array.length / this.config.channels) {
            return array;
        }
        // Grows to 1.5 times the current frames plus offset: 100 frames of 2 channels with base 90
        // and offset 20 become (150 + 20) * 2 = 340 floats.
        return Arrays.copyOf(array, ((((array.length / this.config.channels) * 3) / 2) + offset) * this.config.channels);
    }

    public final int findPeriod(float[] buffer, int power, int i, int endIndex) {
        int best = 0;
        int inner = this.config.channels * power;
        int resultEnergy = 255;
        double lastBest = 1.0d;
        double inputPeak = 0.0d;
        for (int i2 = i; i2 <= endIndex; i2++) {
            double sum = 0.0d;
            for (int i3 = 0; i3 < i2; i3++) {
                // Sums the absolute difference over i2 values between the run at inner and the
                // same run shifted by candidate i2.
                sum += (double) Math.abs(buffer[inner + i3] - buffer[inner + i2 + i3]);
            }
            // This is a cross-multiplied test of sum/i2 < lastBest/best, and best 0 makes the
            // first positive candidate win. Sums of 5 at 10 and 8 at 20 give 80 < 100, so 20 wins.
            if (best * sum < lastBest * i2) {
                best = i2;
                lastBest = sum;
            }
            // The reversed test tracks the largest average difference, which is stored as
            // lastPeak.
            if (resultEnergy * sum > i2 * inputPeak) {
                resultEnergy = i2;
                inputPeak = sum;
            }
        }
        this.lastEnergy = lastBest / best;
        this.lastPeak = inputPeak / resultEnergy;
        return best;
    }
}
