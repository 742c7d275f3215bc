package unnamed;

import android.net.Uri;

import java.util.Map;

/** The fields DataSpec.buildUpon copies out of a DataSpec, for a caller to change and build from. */
public final class DataSpecBuilder {
    public Uri uri;
    public byte httpMethod;
    public byte[] httpBody;
    public Map httpRequestHeaders;
    public long position;
    public long length;
    public String key;
    public byte flags;
}
