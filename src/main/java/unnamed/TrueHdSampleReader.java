/*
 * Batches TrueHD samples into chunks of up to 16 and passes each chunk to a TrackOutput in one
 * metadata call. Until sniffTrueHdSampleHeader has seen a sync frame, sampleMetadata ignores its
 * input. The first sample of a chunk supplies the time and its size argument, which is sent in the
 * flags position, and later samples only add their sizes. outputPendingSampleMetadata emits a
 * partial chunk early and resets the count.
 */
package unnamed;

import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.common.util.Assertions;

public final class TrueHdSampleReader {
   public final byte[] headerBuffer = new byte[10];
   public boolean foundSyncframe;
   public int firstSampleSize;
   public long sampleDurationUs;
   public int toBeAccumulatedSampleSize;
   public int toBeAccumulatedSampleCount;
   public int chunkOffset;

   public final void outputPendingSampleMetadata(TrackOutput trackOutput, TrackOutput.CryptoData cryptoData) {
      if (this.toBeAccumulatedSampleCount > 0) {
         trackOutput.sampleMetadata(
            this.sampleDurationUs, this.firstSampleSize, this.toBeAccumulatedSampleSize, this.chunkOffset, cryptoData
         );
         this.toBeAccumulatedSampleCount = 0;
      }
   }

   public final void sampleMetadata(TrackOutput trackOutput, long timeUs, int size, int sampleSize, int offset, TrackOutput.CryptoData cryptoData) {
      // A stored chunk offset beyond offset plus sampleSize makes this throw
      // IllegalStateException.
      Assertions.checkState(this.chunkOffset <= offset + sampleSize, "TrueHD chunk samples must be contiguous in the sample queue.");
      if (this.foundSyncframe) {
         // Post-increment, so i is the count before this sample, and 0 starts a new chunk.
         int i = this.toBeAccumulatedSampleCount++;
         if (i == 0) {
            this.sampleDurationUs = timeUs;
            this.firstSampleSize = size;
            this.toBeAccumulatedSampleSize = 0;
         }

         this.toBeAccumulatedSampleSize += sampleSize;
         // Each sample overwrites the offset, so the emitted offset is that of the last sample.
         this.chunkOffset = offset;
         if (this.toBeAccumulatedSampleCount >= 16) {
            this.outputPendingSampleMetadata(trackOutput, cryptoData);
         }
      }
   }

   // Peeks the frame header and remembers once a TrueHD sync frame has been seen
   public final void sniffTrueHdSampleHeader(ExtractorInput input) throws java.io.IOException {
      if (!this.foundSyncframe) {
         int syncframeSize = 0;
         byte[] header = this.headerBuffer;
         input.peekFully(header, 0, 10);
         // Resetting the peek position leaves the input where it was for the real read.
         input.resetPeekPosition();
         if (header[4] == -8 && header[5] == 114 && header[6] == 111) {
            byte formatByte = header[7];
            if ((formatByte & 0xfe) == 186) {
               if ((formatByte & 0xff) == 187) {
                  syncframeSize = 1;
               }
               // The shift uses bits 4 to 6 of byte 8, or of byte 9 for the second format value.
               // The result is at least 40, so any matching header marks the sync frame as found.
               syncframeSize = 40 << (header[syncframeSize != 0 ? 9 : 8] >> 4 & 7);
            }
         }
         if (syncframeSize != 0) {
            this.foundSyncframe = true;
         }
      }
   }
}
