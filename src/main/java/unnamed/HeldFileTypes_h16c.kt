package unnamed

/*
 * Small types that held files name and that stand nowhere else in the build. Each has only what
 * its callers use.
 */

/** One bubble of the chat a [Together] holds in its list. */
interface TogetherBubble

/** One game offer a [Together] holds in its list. */
interface TogetherGameOffer

/** The game a [Together]'s invite callback is given. */
interface TogetherGame

/** The talk state a [Together] carries. */
interface TogetherTalk

/** The media launcher a [Together] carries. */
interface ShareLauncher
