package unnamed;

public abstract class StreamHandler {

    /**
     * One shared instance.
     */
    public static final NoOpStreamHandler NO_OP_HANDLER = new NoOpStreamHandler();

    public void onHeadersReceived(c92 connection, StreamMetadata metadata) {
        metadata.getClass();
    }

    public void refuseStream(StreamWriter writer) {
        // Refuses with REFUSED_STREAM and no further detail.
        writer.closeStream(up1.REFUSED_STREAM, null);
    }
}
