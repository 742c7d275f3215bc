package unnamed;

public final class TimedPosition extends StateRecord {
    public long offset;

    public TimedPosition(long id, long offset) {
        super(id);
        this.offset = offset;
    }

    /**
     * Copies offset from other. other must be a TimedPosition or the cast throws.
     */
    @Override  // unnamed.StateRecord
    public final void a(StateRecord other) {
        other.getClass();
        this.offset = ((TimedPosition)other).offset;
    }

    /**
     * The new record for id starts with the current offset.
     */
    @Override  // unnamed.StateRecord
    public final StateRecord b(long id) {
        return new TimedPosition(id, this.offset);
    }
}
