/*
 * Keeps the starting Track fixed, while current starts equal to it and can be reassigned.
 */
package unnamed;

public final class RevisableRef {
   public final Track initial;
   public Track current;

   public RevisableRef(Track initial) {
      this.initial = initial;
      this.current = initial;
   }
}
