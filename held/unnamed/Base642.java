package unnamed;

public abstract class Base642 {
    public static final Base64Codec STANDARD;

    static {
        Base64Codec mime = new Base64Codec("MIME", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", true, '=', 76);
        STANDARD = new Base64Codec(mime);
        int[] intTableCopy = new int[128];
        char[] charTableCopy = new char[64];
        byte[] byteTableCopy = new byte[64];
        byte[] byteTable = mime.byteTable;
        System.arraycopy(byteTable, 0, byteTableCopy, 0, byteTable.length);
        char[] charTable = mime.charTable;
        System.arraycopy(charTable, 0, charTableCopy, 0, charTable.length);
        int[] intTable = mime.intTable;
        System.arraycopy(intTable, 0, intTableCopy, 0, intTable.length);
        StringBuilder sb = new StringBuilder("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
        sb.setCharAt(sb.indexOf("+"), '-');
        sb.setCharAt(sb.indexOf("/"), '_');
        new Base64Codec("MODIFIED-FOR-URL", sb.toString(), false, '\u0000', Integer.MAX_VALUE);
    }
}
