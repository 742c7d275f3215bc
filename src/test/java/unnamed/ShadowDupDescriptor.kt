package unnamed

import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.util.ReflectionHelpers

/**
 * ParcelFileDescriptor.dup(FileDescriptor) gives a descriptor whose number Robolectric can't tell
 * (it knows only the ones it opened); on a device getFd() is the number of any descriptor. The
 * YouTube player hands a duplicate of its cache file's descriptor to the engine this way.
 */
@Implements(ParcelFileDescriptor::class)
class ShadowDupDescriptor : ShadowParcelFileDescriptor() {
    @Implementation
    override fun getFd(): Int = ReflectionHelpers.getField(fileDescriptor, "fd")
}
