/*
 * Immutable map from Class to ScopeOwner, held in an array of up to eight entries and matched by
 * Class identity. withEntry returns a new map over a copy one entry longer. Once eight entries
 * exist, it returns this same map and the new pair is dropped.
 */
package unnamed;

import java.util.Arrays;

public final class ScopedTypeMap extends BaseItem {
   public final TypeEntry[] entries;

   public ScopedTypeMap(BaseItem parent, TypeEntry[] entries) {
      super(0);
      this.entries = entries;
   }

   @Override
   public BaseItem withEntry(Class type, ScopeOwner value) {
      TypeEntry[] current = this.entries;
      int length = current.length;
      BaseItem result;
      if (length == 8) {
         result = this;
      } else {
         // The copy leaves this map's array untouched. No existing key is checked, so duplicates
         // can exist; lookup returns a match in slots 0 to 2 first, then the highest matching slot
         // above them.
         current = Arrays.copyOf(this.entries, length + 1);
         current[length] = new TypeEntry(type, value);
         result = new ScopedTypeMap(this, current);
      }

      return result;
   }

   @Override
   public ScopeOwner findValue(Class type) {
      TypeEntry[] current = this.entries;
      ScopeOwner result;
      // Slots 0 to 2 are read without a length check, so findValue needs at least three entries.
      if (current[0].type == type) {
         result = current[0].value;
      } else if (current[1].type == type) {
         result = current[1].value;
      } else if (current[2].type == type) {
         result = current[2].value;
      } else {
         // Higher slots only exist for longer arrays; the cases fall through downwards.
         switch(current.length) {
         // E.g. length 5 with a match in slot 3: case 5 misses slot 4, falls into case 4 and
         // returns slot 3.
         case 8:
            if (current[7].type == type) {
               result = current[7].value;
               break;
            }
         case 7:
            if (current[6].type == type) {
               result = current[6].value;
               break;
            }
         case 6:
            if (current[5].type == type) {
               result = current[5].value;
               break;
            }
         case 5:
            if (current[4].type == type) {
               result = current[4].value;
               break;
            }
         case 4:
            if (current[3].type == type) {
               result = current[3].value;
               break;
            }
         default:
            // Reached for exactly three entries or when no slot matches.
            result = null;
         }
      }

      return result;
   }
}
