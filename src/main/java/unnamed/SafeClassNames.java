/*
 * Fills, at class load, a set with the fully qualified names of standard Java and Jackson classes,
 * taken from two arrays. The set is public and mutable, so any code can change it after loading.
 */
package unnamed;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public abstract class SafeClassNames {

    public static final HashSet SAFE_CLASS_NAMES;

    static {
        SAFE_CLASS_NAMES = new HashSet();
        // Class names are stored, not Class objects. Lookups therefore need the exact name
        // returned by getName.
        Class[] quoteableJUCClasses = new Class[] {
                UUID.class,
                AtomicBoolean.class,
                StackTraceElement.class,
                ByteBuffer.class,
                Void.class
        };

        for (Class c : quoteableJUCClasses) {
            // getName gives the binary name, for example "java.util.UUID" or "java.lang.Void".
            SAFE_CLASS_NAMES.add(c.getName());
        }

        // reading the field makes sure TypeRegistry is initialized
        int defaultFlags = FromStringDeserializer.types().length;

        Class[] quoteableJavaUtilClasses = new Class[] {
                File.class,
                URL.class,
                URI.class,
                Class.class,
                JavaType.class,
                Currency.class,
                Pattern.class,
                Locale.class,
                Charset.class,
                TimeZone.class,
                InetAddress.class,
                InetSocketAddress.class,
                StringBuilder.class
        };

        // The second group adds java.io, java.net, java.util, java.nio and Jackson types. A
        // duplicate name would be absorbed by the HashSet.
        for (Class c : quoteableJavaUtilClasses) {
            SAFE_CLASS_NAMES.add(c.getName());
        }
    }
}
