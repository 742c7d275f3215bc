/*
 * An immutable pairing of a string id with a WorkManager Data object, with both stored as given.
 */
package unnamed;

public final class TaggedPayload {

    public final String id;

    public final androidx.work.Data tag;

    public TaggedPayload(String id, androidx.work.Data tag) {
        this.id = id;
        this.tag = tag;
    }
}
