package unnamed

import unnamed.MusicScreen as ScreenMode

/** The Triple constructor as a suspend transform that combines the screen mode, search state and playlist name. */
val TripleFactory: suspend (ScreenMode, SearchState, String) -> Triple<ScreenMode, SearchState, String> = ::Triple
