/*
 * Factory whose kind byte picks the default value that invoke returns: serializer descriptors and
 * wrappers, the immediate main dispatcher, an HTTP client, state holders with empty initial
 * values, and shared singletons. Each instance is fixed to one branch at construction. Branches
 * that use new build a fresh object on every call, so a caller that needs one shared value must
 * keep the first result.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.Dispatchers;

public final class DefaultsProvider implements Function0 {
    /**
     * Kinds 0 to 28 have their own cases; every other value, negatives included, takes the default
     * branch.
     */
    public final byte kind;

    public DefaultsProvider(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
        case 0:
            return Normalizer2.normalize(
                    ColorSchemes.DEFAULT
            );
        case 1:
            return new DescriptorWrapper(
                    StringSerializer2.INSTANCE
            );
        case 2:
            StringSerializer2 stringSerializer = StringSerializer2.INSTANCE;
            return new SerializerWrapper(
                    MailboxContentsSerializer.INSTANCE
            );
        case 3:
            // The immediate variant runs work without redispatching when the caller is already on
            // the main thread.
            return Dispatchers.getMain().getImmediate();
        case 4:
            // The cast throws ClassCastException if the held value is not a PlatformDefaults.
            return (PlatformDefaults) DefaultsHolder.lazyDefaults.getValue();
        case 5:
            return new ApproxEquality(48.0f);
        case 6:
            return new DescriptorWrapper(
                    EntrySerializer.INSTANCE
            );
        case 7:
            // Cases 7 to 11 return a serializer's static descriptor as is, not a new wrapper.
            return RecordSerializer.descriptor;
        case 8:
            return UpdateSerializer.descriptor;
        case 9:
            return FieldSerializer.descriptor;
        case 10:
            return WrapperSerializer.descriptor;
        case 11:
            return NodeSerializer.descriptor;
        case 12:
            // A new client on each call, with connect timeout 20 and read timeout 30 in whatever
            // unit the builder uses.
            var builder = new HttpClientBuilder();
            builder.connectTimeout(20L);
            builder.readTimeout(30L);
            var client = new HttpClient(builder);
            return client;
        case 13:
            // Cases 13 to 22 create state holders: false for 13, 15, 16, 17 and 22; the empty
            // string for 14, 18, 19 and 21; null for 20.
            return StateFactory.create(false);
        case 14:
            return StateFactory.create("");
        case 15:
            return StateFactory.create(false);
        case 16:
            return StateFactory.create(false);
        case 17:
            return StateFactory.create(false);
        case 18:
            return StateFactory.create("");
        case 19:
            return StateFactory.create("");
        case 20:
            return StateFactory.create(null);
        case 21:
            return StateFactory.create("");
        case 22:
            return StateFactory.create(false);
        case 23:
            return AsyncImageModelEqualityDelegate.DEFAULT;
        case 24:
            return SourceLoader.INSTANCE;
        case 25:
            return new DescriptorWrapper(
                    SectionSerializer.INSTANCE
                );
        case 26:
            return new DescriptorWrapper(
                    PageSerializer.INSTANCE
            );
        case 27:
            return new DescriptorWrapper(
                    ViewSerializer.INSTANCE
            );
        case 28:
            return new DescriptorWrapper(
                    BlockSerializer.INSTANCE
            );
        // Kind 29 and any unlisted kind end here, so an unexpected kind returns a column
        // descriptor wrapper instead of failing.
        default:
            return new DescriptorWrapper(
                    ColumnSerializer.INSTANCE
            );
        }
    }
}
