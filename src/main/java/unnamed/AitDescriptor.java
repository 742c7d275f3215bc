/*
 * An immutable metadata entry holding a control code and a URL. toString renders them as, for
 * example, "Ait(controlCode=1,url=null)" when the URL is null.
 */
package unnamed;

import androidx.media3.common.Metadata;

public final class AitDescriptor implements Metadata.Entry {
    public final int controlCode;
    public final String url;


    public AitDescriptor(int controlCode, String url) {
        this.controlCode = controlCode;
        this.url = url;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Ait(");
        sb.append("controlCode=" + this.controlCode);
        sb.append(",url=");
        sb.append(this.url);
        sb.append(")");
        return sb.toString();
    }
}
