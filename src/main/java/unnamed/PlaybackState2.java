/*
 * A mutable field holder with no methods. Its fields start at Java defaults (0, false or null)
 * until set.
 */
package unnamed;

public final class PlaybackState2 {
   public int positionA;
   public int positionB;
   public int positionC;
   public boolean flagD;
   public boolean flagE;
   public int valueF;
   public androidx.media3.common.AudioAttributes holder;
   public int sizeH;
   public int sizeI;
   public boolean flagK;
   public boolean flagL;
}
