/*
 * Subclass of DataSourceException that passes a cause and an int code straight to its parent
 * constructor.
 */
package unnamed;

import androidx.media3.datasource.DataSourceException;

public final class ExceptionWithCode extends DataSourceException {
    public ExceptionWithCode(Exception cause, int code) {
        super(cause, code);
    }
}
