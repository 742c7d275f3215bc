/*
 * A track format candidate that is ordered by pixel area and carries a tunneling flag.
 */
package unnamed;

public final class ResolutionCandidate extends BaseFormatInfo implements Comparable {
    public final int tunnelingSupport;

    public final int pixelArea;

    public ResolutionCandidate(int rendererIndex, TrackGroupInfo trackGroupInfo, int trackIndex, FormatSupport formatSupport, int support) {
        super(rendererIndex, trackGroupInfo, trackIndex);
        // Stored as 1 or 0, depending on whether the support bits pass BitFlags.isSupported with
        // the permissive setting.
        this.tunnelingSupport = BitFlags.isSupported(support, formatSupport.permissive) ? 1 : 0;
        e02 format = this.format;
        int width = format.w;
        // -1 when either dimension is -1; 1920 by 1080 gives 2073600. Because of this, candidates
        // of unknown size sort below all known sizes.
        this.pixelArea = (width == -1 || format.x == -1) ? -1 : width * format.x;
    }

    @Override
    public final int getTunnelingSupport() {
        return this.tunnelingSupport;
    }

    @Override
    public final int compareTo(Object obj) {
        return Integer.compare(this.pixelArea, ((ResolutionCandidate) obj).pixelArea);
    }
}
