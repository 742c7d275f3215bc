package unnamed;

public final class ValueNode2 extends StateRecord {
    public Object value;

    public ValueNode2(long j, Object obj) {
        super(j);
        this.value = obj;
    }

    /**
     * The source must be a ValueNode2; any other record type throws on the cast.
     */
    @Override // unnamed.StateRecord
    public final void copyFrom(StateRecord stateRecord) {
        stateRecord.getClass();
        this.value = ((ValueNode2) stateRecord).value;
    }

    /**
     * The new record keeps the current value under the given stamp.
     */
    @Override // unnamed.StateRecord
    public final StateRecord copyWithTime(long j) {
        return new ValueNode2(j, this.value);
    }
}
