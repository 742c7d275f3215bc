/*
 * Mutable WebVTT cue settings that build turns into a WebvttCue. Unset position and position
 * anchor are filled in from the text alignment, a fractional line outside the range is corrected,
 * and size is capped to the width available at the position. An unknown alignment is logged and
 * leaves the alignment null; an unknown position anchor makes build return null.
 */
package unnamed;

import android.text.Layout;

public final class WebvttCueBuilder {
  public CharSequence text;
  public long startTimeUs;
  public long endTimeUs;
  public int textAlignment;
  public float line;
  public boolean snapToLines;
  public int lineAnchor;
  public float position;
  public int positionAnchor;
  public float size;
  public int verticalType;

  public WebvttCueBuilder() {
    startTimeUs = 0L;
    endTimeUs = 0L;
    // Defaults: alignment 2, which maps to ALIGN_CENTER; line and position unset; both anchors set
    // to Integer.MIN_VALUE as their unset marker; full size 1.0.
    textAlignment = 2;
    line = -3.4028235E38F;
    snapToLines = true;
    lineAnchor = 0;
    position = -3.4028235E38F;
    positionAnchor = Integer.MIN_VALUE;
    size = 1.0f;
    verticalType = Integer.MIN_VALUE;
  }

  public final WebvttCue build() {
    float position = this.position;

    // -3.4028235E38F marks an unset dimension
    if (position == -3.4028235E38F) {
      switch (textAlignment) {
        case 4:
          position = 0.0f;
          break;
        case 5:
          position = 1.0f;
          break;
        default:
          position = 0.5f;
          break;
      }
    }

    int positionAnchor = this.positionAnchor;

    if (positionAnchor == Integer.MIN_VALUE) {
      switch (textAlignment) {
        case 1:
        case 4:
          positionAnchor = 0;
          break;
        case 3:
        case 5:
          positionAnchor = 2;
          break;
        default:
          positionAnchor = 1;
          break;
      }
    }

    WebvttCue cue = new WebvttCue();

    Layout.Alignment alignment;
    switch (textAlignment) {
      case 1:
        alignment = Layout.Alignment.ALIGN_NORMAL;
        break;
      case 2:
        alignment = Layout.Alignment.ALIGN_CENTER;
        break;
      case 3:
        alignment = Layout.Alignment.ALIGN_OPPOSITE;
        break;
      case 4:
        alignment = Layout.Alignment.ALIGN_NORMAL;
        break;
      case 5:
        alignment = Layout.Alignment.ALIGN_OPPOSITE;
        break;
      default:
        Log2.log("WebvttCueParser", "Unknown textAlignment: " + textAlignment);
        alignment = null;
        break;
    }
    cue.alignment = alignment;

    float line = this.line;
    int lineType = this.snapToLines ? 1 : 0;
    float cueLine = -3.4028235E38F;

    if (line == -3.4028235E38F || lineType != 0 || !(line < 0.0f) && !(line > 1.0f)) {
        if (line != -3.4028235E38F) {
            cueLine = line;
        } else if (lineType == 0) {
            cueLine = 1.0f;
        }
    } else {
        cueLine = 1.0f;
    }

    cue.line = cueLine;
    cue.lineType = lineType;
    cue.lineAnchor = lineAnchor;
    cue.position = position;
    cue.positionAnchor = positionAnchor;

    float size = this.size;

    float widthFraction;

    // Width available at the position for each anchor: anchor 0 gives 1 - position, anchor 1 gives
    // twice the distance to the nearer edge, and anchor 2 gives the position itself. For example,
    // position 0.8 with anchor 1 gives 0.4, so a size of 1.0 is capped to 0.4.
    switch (positionAnchor) {
        case 0:
          widthFraction = 1.0f - position;
          break;
        case 1:
          if (position <= 0.5f) {
              widthFraction = position * 2.0f;
          } else {
              widthFraction = (1.0f - position) * 2.0f;
          }
          break;
        case 2:
          widthFraction = position;
          break;
        default:
          Log2.warn("WebvttCueParser", String.valueOf(positionAnchor));
          return null;
    }

    cue.size = Math.min(size, widthFraction);
    cue.verticalType = verticalType;

    // Text is copied only when it is set, and in that case the bitmap is cleared; with no text,
    // the new cue keeps whatever text and bitmap it started with.
    if (text != null) {
      cue.text = text;
      cue.bitmap = null;
    }

    return cue;
  }
}
