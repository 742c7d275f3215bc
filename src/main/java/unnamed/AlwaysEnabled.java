/*
 * Stateless enabled check whose answer is always true.
 */
package unnamed;

public final class AlwaysEnabled implements EnabledCheck {
   @Override
   public final boolean isEnabled() {
      return true;
   }
}
