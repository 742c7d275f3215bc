/*
 * Frames JSON messages with a length prefix. encodeFrame writes a DefaultsHolder as UTF-8 JSON
 * behind a 4-byte length. readFrameLength reads that prefix and checks its size, and decodeFrame
 * turns a body back into an object, or null on failure.
 */
package unnamed;

import java.nio.ByteBuffer;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;

public final class FrameCodec {
    public static final FrameCodec INSTANCE = new FrameCodec();
    public static final byte[] PROTOCOL_HEADER;
    public static final Json json;

    static {
        byte[] bytes = "dyla/co/1".getBytes(Charsets.UTF_8);
        PROTOCOL_HEADER = bytes;
        json = CoJson.json;
    }

    public static byte[] encodeFrame(DefaultsHolder frame) {
        KSerializer kSerializerSerializer = (KSerializer) DefaultsHolder.Companion.serializer();
        String strEncodeToString = json.encodeToString(kSerializerSerializer, frame);
        byte[] bytes = strEncodeToString.getBytes(Charsets.UTF_8);
        byte[] body = bytes;
        // ByteBuffer is big-endian by default, so a 5-byte body gives 00 00 00 05 followed by the
        // body, 9 bytes in all.
        byte[] bArrArray = ByteBuffer.allocate(body.length + 4).putInt(body.length).put(body).array();
        return bArrArray;
    }

    public static DefaultsHolder decodeFrame(byte[] body) {
        try {
            // Any Throwable raised while decoding, Errors included, yields null rather than
            // propagating.
            return (DefaultsHolder) FrameCodec.json.decodeFromString((KSerializer) DefaultsHolder.Companion.serializer(), StringsKt.decodeToString(body));
        } catch (Throwable th) {
            return null;
        }
    }

    public static int readFrameLength(byte[] header) {
        int len = ByteBuffer.wrap(header).getInt();
        // A negative length, or one over 1,048,576 bytes, is logged and returned as 0. The header
        // needs at least 4 bytes, or getInt throws BufferUnderflowException.
        if (len < 0 || len > 1048576) {
            Logger2.error("Co. frame of " + len + " bytes");
            return 0;
        }
        return len;
    }
}
