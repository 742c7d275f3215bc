package unnamed

/** What the stem player shows while it runs: [Live] (both stems playing) or Splitting (still exporting). */
interface LiveInfo
