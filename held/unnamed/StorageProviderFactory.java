package unnamed;

public final class StorageProviderFactory implements ne5 {
   public final PathHolder storage;

   public StorageProviderFactory(PathHolder storage) {
      this.storage = storage;
   }

   /**
    * Size, layout direction and density are ignored. Every call builds a new k74 over the same
    * storage.
    */
   @Override
   public final xh2 a(long size, gu2 layoutDirection, la1 density) {
      return new k74(this.storage);
   }
}
