/*
 * Immutable holder of two formats, an index and count, DRM data, an init list, a label and
 * metadata, built through one of two constructor signatures with different argument types, or left
 * empty. Fields are typed Object so either set of types fits.
 */
package unnamed;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class AudioFormatInfo {
    public final Object format;
    public final Object secondaryFormat;
    public final int index;
    public final int count;
    public final Object drmInit;
    public final Object initList;
    public final Object label;
    public final Object metadata;
    
    /**
     * Stores arguments unchanged; metadata may stay null here, unlike the other constructors.
     */
    public AudioFormatInfo(Format format, Format secondaryFormat, int index, int count, DrmInitInfo drmInit, InitDataList initList, TimelineView label, Object metadata) {
        this.format = format;
        this.secondaryFormat = secondaryFormat;
        this.index = index;
        this.count = count;
        this.drmInit = drmInit;
        this.initList = initList;
        this.label = label;
        this.metadata = metadata;
    }
    
    /**
     * initList must not be null; a null Bundle is replaced by Bundle.EMPTY so metadata is never
     * null.
     */
    public AudioFormatInfo(
            SampleWindow format,
            SessionState secondaryFormat,
            SessionMetadata drmInit,
            List initList,
            CharSequence label,
            int index,
            int count,
            Bundle metadata
    ) {
        this.format = format;
        this.secondaryFormat = secondaryFormat;
        this.drmInit = drmInit;
        Objects.requireNonNull(initList);
        this.initList = initList;
        this.label = label;
        this.index = index;
        this.count = count;
        if (metadata == null) {
            metadata = Bundle.EMPTY;
        }
        
        this.metadata = metadata;
    }
    
    /**
     * Returns a copy differing only in drmInit; the casts need fields of this first constructor's
     * types or null, otherwise ClassCastException is thrown.
     */
    public AudioFormatInfo withDrmInit(DrmInitInfo drmInit) {
        return new AudioFormatInfo((Format) this.format, (Format) this.secondaryFormat, this.index, this.count, drmInit, (InitDataList) this.initList, (TimelineView) this.label, this.metadata);
    }
    
    public AudioFormatInfo() {
        this.format = null;
        this.secondaryFormat = null;
        this.drmInit = null;
        this.initList = Collections.EMPTY_LIST;
        this.label = null;
        this.index = 0;
        this.count = 0;
        this.metadata = Bundle.EMPTY;
    }
    
    /**
     * Compares the format's sampleMimeType with "audio/raw"; throws NullPointerException when
     * format is null, as in the no-argument instance.
     */
    public boolean isRaw() {
        return Objects.equals(((Format) this.format).sampleMimeType, "audio/raw");
    }
}
