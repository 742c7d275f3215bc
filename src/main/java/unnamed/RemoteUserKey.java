/*
 * An identity key for a remote media session user, built from package name, pid and uid and stored
 * as a TaggedKey. equals and hashCode delegate to that key. Both constructors refuse a null
 * package name, with an NPE, and an empty one, through Failures.reject.
 */
package unnamed;

import android.media.session.MediaSessionManager;
import android.text.TextUtils;

public final class RemoteUserKey {
    public final TaggedKey key;

    public RemoteUserKey(MediaSessionManager.RemoteUserInfo info) {
        String packageName = info.getPackageName();
        // The null check comes before isEmpty, so a null name gets the NPE message rather than the
        // emptiness one.
        if (packageName == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("package shouldn't be null");
            throw null;
        }
        if (TextUtils.isEmpty(packageName)) {
            Failures.reject("packageName should be nonempty");
            throw null;
        }
        // Reads the package name from info a second time instead of reusing the checked local.
        key = new TaggedKey(info.getPackageName(), info.getPid(), info.getUid());
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemoteUserKey)) {
            return false;
        }
        RemoteUserKey mediaKey = (RemoteUserKey) o;
        // Two keys are equal only when package name, pid and uid all match inside TaggedKey.
        return key.equals(mediaKey.key);
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }

    public RemoteUserKey(String packageName, int pid, int uid) {
        if (packageName == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("package shouldn't be null");
            throw null;
        }
        if (TextUtils.isEmpty(packageName)) {
            Failures.reject("packageName should be nonempty");
            throw null;
        }
        key = new TaggedKey(packageName, pid, uid);
    }
}
