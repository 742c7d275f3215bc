/*
 * Wraps a TextCursor and passes every cursor call to it unchanged, adding a TrackGroupInfo whose
 * formats array turns the delegate's indices into Format objects. getItemAt maps through
 * getOffset, and getCurrent maps through getPosition. Every index the delegate reports must
 * therefore lie within the formats array, or an ArrayIndexOutOfBoundsException follows.
 */
package unnamed;

public final class DelegatingTextCursor implements TextCursor {
    public final TextCursor delegate;
    public final TrackGroupInfo table;

    public DelegatingTextCursor(TextCursor textCursor, TrackGroupInfo commandData) {
        this.delegate = textCursor;
        this.table = commandData;
    }

    @Override
    public final TrackGroupInfo getMetrics() {
        return this.table;
    }

    @Override
    public final void setEnabled(boolean z) {
        this.delegate.setEnabled(z);
    }

    @Override
    public final Format getItemAt(int i) {
        return this.table.formats[this.delegate.getOffset(i)];
    }

    @Override
    public final void reset() {
        this.delegate.reset();
    }

    @Override
    public final int getOffset(int i) {
        return this.delegate.getOffset(i);
    }

    @Override
    public final boolean equals(Object obj) {
        // Two wrappers are equal only when both their delegates and their tables are equal.
        // sameDelegate handles the identity and type checks.
        if (sameDelegate(obj) && (obj instanceof DelegatingTextCursor)) {
            return this.table.equals(((DelegatingTextCursor) obj).table);
        }
        return false;
    }

    @Override
    public final void advance() {
        this.delegate.advance();
    }

    @Override
    public final int getPosition() {
        return this.delegate.getPosition();
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields that equals compares, so equal wrappers always hash alike.
        return this.table.hashCode() + (this.delegate.hashCode() * 31);
    }

    @Override
    public final void setProgress(float f) {
        this.delegate.setProgress(f);
    }

    @Override
    public final void start() {
        this.delegate.start();
    }

    @Override
    public final void stop() {
        this.delegate.stop();
    }

    @Override
    public final int getStep(int i) {
        return this.delegate.getStep(i);
    }

    @Override
    public final int length() {
        return this.delegate.length();
    }

    @Override
    public final Format getCurrent() {
        return this.table.formats[this.delegate.getPosition()];
    }

    /**
     * Returns true for the same instance without comparing anything. Otherwise it compares only
     * the delegates and ignores the tables.
     */
    public final boolean sameDelegate(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DelegatingTextCursor)) {
            return false;
        }
        return this.delegate.equals(((DelegatingTextCursor) obj).delegate);
    }
}
