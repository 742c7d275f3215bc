package unnamed;

public final class TaggedPayload {

    public final String id;

    public final WorkPayload tag;

    public TaggedPayload(String id, WorkPayload tag) {
        this.id = id;
        this.tag = tag;
    }
}
