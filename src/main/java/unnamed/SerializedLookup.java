/*
 * Decodes a JSON body string with the repository's JSON codec and chooses what to return by the
 * type byte fixed at construction. The body must be a String, or the cast fails.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class SerializedLookup implements Function1 {
    public final DriveClient repository;
    public final byte type;

    public SerializedLookup(DriveClient repository, byte type) {
        this.type = type;
        this.repository = repository;
    }

    @Override
    public final Object invoke(Object body) {
        switch(this.type) {
            case 0: {
                String body2 = (String)body;
                AboutUser usr = this.repository.getJsonCodec().decodeFromString(AboutResponse.Companion.serializer(), body2).getUser();
                String resolution = null;
                // With no user, the result is null; otherwise it is the email address, or the
                // display name when the email is null.
                if(usr != null) {
                    resolution = usr.getEmailAddress();
                    if(resolution == null) {
                        resolution = usr.getDisplayName();
                    }
                }

                return resolution;
            }
            case 1: {
                String body3 = (String)body;
                FileList files = this.repository.getJsonCodec().decodeFromString(FileList.Companion.serializer(), body3);
                // Returns null when the decoded list of files is empty.
                return CollectionsKt.firstOrNull(files.getFiles());
            }
            // Any type other than 0 or 1 decodes the body as a single DriveFile.
            default: {
                String body3 = (String)body;
                return this.repository.getJsonCodec().decodeFromString(DriveFile.Companion.serializer(), body3);
            }
        }
    }
}
