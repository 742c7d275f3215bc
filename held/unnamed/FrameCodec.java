package unnamed;

import java.nio.ByteBuffer;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class FrameCodec {
    public static final FrameCodec INSTANCE = new FrameCodec();
    public static final byte[] PROTOCOL_HEADER;
    public static final ConnectionRequest json;

    static {
        // Header bytes are the UTF-8 encoding of the literal.
        byte[] bytes = "dyla/co/1".getBytes(Charsets.UTF_8);
        PROTOCOL_HEADER = bytes;
        json = Preconditions2.lazy(new SwitchFunction((byte) 26));
    }

    public static byte[] encodeFrame(DefaultsHolder frame) {
        KSerializer kSerializerSerializer = (KSerializer) DefaultsHolder.Companion.serializer();
        String strEncodeToString = json.encodeToString(kSerializerSerializer, frame);
        byte[] bytes = strEncodeToString.getBytes(Charsets.UTF_8);
        byte[] body = bytes;
        // A frame is a 4-byte big-endian body length followed by the body: a 10-byte body gives 14
        // bytes starting 00 00 00 0A.
        byte[] bArrArray = ByteBuffer.allocate(body.length + 4).putInt(body.length).put(body).array();
        return bArrArray;
    }

    public static DefaultsHolder decodeFrame(byte[] body) {
        Object objM24constructorimpl;
        try {
            Result.Companion companion = Result.Companion;
            // Any decode failure returns null rather than throwing.
            objM24constructorimpl = Result.constructor_impl((DefaultsHolder) FrameCodec.json.decodeFromString((KSerializer) DefaultsHolder.Companion.serializer(), StringsKt.decodeToString(body)));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            objM24constructorimpl = Result.constructor_impl(ResultKt.createFailure(th));
        }
        return (DefaultsHolder) (Result.isFailure_impl(objM24constructorimpl) ? null : objM24constructorimpl);
    }

    public static int readFrameLength(byte[] header) {
        // Reads the first four bytes as a big-endian int; a header shorter than four bytes throws
        // BufferUnderflowException.
        int len = ByteBuffer.wrap(header).getInt();
        // A length below 0 or above 1048576 (1 MiB) is logged and returned as 0, the same value as
        // an empty body.
        if (len < 0 || len > 1048576) {
            Logger2.error(Strings.wrap(len, "Co. frame of ", " bytes"));
            return 0;
        }
        return len;
    }
}
