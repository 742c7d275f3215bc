/*
 * A mutable holder. The index, owning MediaQueueItem, count and optional layout are fixed at
 * construction. The item list and last-update time are replaced later through setters.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ItemHolder {
   public final int index;
   public final MediaQueueItem owner;
   public final int count;
   public final CoMixParams layout;
   public List items;
   public long lastUpdateTime;

   public ItemHolder(int index, MediaQueueItem owner, int count, CoMixParams layout) {
      // A null owner fails here with a NullPointerException.
      owner.getClass();
      this.index = index;
      this.owner = owner;
      this.count = count;
      this.layout = layout;
      this.items = CollectionsKt.emptyList();
      // lastUpdateTime stays -1 until setLastUpdateTime is first called.
      this.lastUpdateTime = -1L;
   }

   public final long getLastUpdateTime() {
      return this.lastUpdateTime;
   }

   public final int getIndex() {
      return this.index;
   }

   public final int getCount() {
      return this.count;
   }

   public final MediaQueueItem getOwner() {
      return this.owner;
   }

   public final CoMixParams getLayout() {
      return this.layout;
   }

   public final List getItems() {
      return this.items;
   }

   public final void setLastUpdateTime(long lastUpdateTime) {
      this.lastUpdateTime = lastUpdateTime;
   }

   public final void setItems(List items) {
      // A null list is rejected the same way as a null owner in the constructor.
      items.getClass();
      this.items = items;
   }

   /**
    * This overload takes no layout, so getLayout returns null.
    */
   public ItemHolder(int index, MediaQueueItem owner, int count) {
      this(index, owner, count, (CoMixParams) null);
   }
}
