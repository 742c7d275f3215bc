package unnamed

/** An entry of a chat's timeline beside its messages: a shared Moment or a Game (what Game.kt calls Entry and Moment.kt calls ChatItem). */
interface TimelineEntry
