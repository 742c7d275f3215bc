package unnamed

/** Base of the text style specs (TextStyleSpec): a node of a styled text; it holds nothing itself. */
abstract class StyleNode
