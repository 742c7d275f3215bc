/*
 * Defines seven fixed colour presets for the app's themed UI. Each preset is a ThemeColors built
 * from Compose colours given as opaque ARGB longs. Callers use a preset directly, iterate ALL to
 * offer a choice, or turn a stored string key back into a preset with fromKey, which falls back to
 * DEFAULT. The id field links a saved key to a preset, so ids must stay unique and stable.
 */
package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Because this is a Kotlin object, its presets are created once, on first access, and every caller
 * shares them.
 */
object ColorSchemes {

    /**
     * Only this preset passes shellMaterial and accent. Every other preset omits them, so
     * ThemeColors must declare defaults for both, and those presets take whatever the defaults
     * are.
     */
    val CLASSIC = ThemeColors(
        id = "classic",
        name = "Classic White",
        subtitle = "Polished white · soft-touch wheel",
        swatch = Color(0xFFF3F3EF),

        iconActive = Color(0xFFE3E8E0),
        iconInactive = Color(0xFFFBFBF8),
        iconCenter = Color(0xFFD9E0D5),
        iconDock = Color(0xFF27312C),
        iconMuted = Color(0xFF4D5D53),

        backgroundStart = Color(0xFF46574D),
        backgroundEnd = Color(0xFF344F43),
        backgroundGlow = Color(0xFFB5C2B6),

        screenFrame = Color(0xFF344F43),
        screenBackground = Color(0xFFF5F8F2),
        screenTint = Color.White,

        headerSurface = Color(0xFF929D96),
        headerText = Color(0xFFF6F6F1),

        shellMaterial = ShellMaterial.Polycarbonate,
        deviceEdge = Color(0xFFF9F9F6),
        deviceBottomEdge = Color(0xFFEBEEE9),
        deviceHighlight = Color(0xFF657269),
        accent = Color(0xFF344F43)
    )

    /**
     * The id is "product_red", not a name matching this val, so fromKey("crimson") misses this
     * preset and returns DEFAULT. Changing the id would also orphan any key already stored under
     * it.
     */
    val CRIMSON = ThemeColors(
        id = "product_red",
        name = "Crimson",
        subtitle = "Anodised red · warm ivory wheel",
        swatch = Color(0xFF902D38),

        iconActive = Color(0xFF49252D),
        iconInactive = Color(0xFFA8444C),
        iconCenter = Color(0xFF301920),
        iconDock = Color(0xFFFFF1EC),
        iconMuted = Color(0xFFEAC0BB),

        backgroundStart = Color(0xFFFFF0E8),
        backgroundEnd = Color(0xFFFFEDE5),
        backgroundGlow = Color(0xFF74414A),

        screenFrame = Color(0xFFFFEDE5),
        screenBackground = Color(0xFF63232E),
        screenTint = Color(0xFFEAA09F),

        headerSurface = Color(0xFF4D121E),
        headerText = Color(0xFFAA3742),

        deviceEdge = Color(0xFFF3EDE3),
        deviceBottomEdge = Color(0xFFE7DED3),
        deviceHighlight = Color(0xFF795D59)
    )

    /**
     * Like the presets after it, this one sets every colour parameter that CLASSIC sets, but not
     * shellMaterial or accent.
     */
    val MINI_BLUE = ThemeColors(
        id = "mini_blue",
        name = "Mini Blue",
        subtitle = "Ice-blue aluminium · porcelain wheel",
        swatch = Color(0xFFBFD6DF),

        iconActive = Color(0xFFDCE7E8),
        iconInactive = Color(0xFFD6E7ED),
        iconCenter = Color(0xFFCDDCE0),
        iconDock = Color(0xFF253E49),
        iconMuted = Color(0xFF3F5865),

        backgroundStart = Color(0xFF365568),
        backgroundEnd = Color(0xFF274F61),
        backgroundGlow = Color(0xFFA8BFC8),

        screenFrame = Color(0xFF274F61),
        screenBackground = Color(0xFFF0F8FA),
        screenTint = Color(0xFFF1FBFF),

        headerSurface = Color(0xFF6C8C9B),
        headerText = Color(0xFF91BACD),

        deviceEdge = Color(0xFFF4F7F5),
        deviceBottomEdge = Color(0xFFE4EBE8),
        deviceHighlight = Color(0xFF63777A)
    )

    val MINI_PINK = ThemeColors(
        id = "mini_pink",
        name = "Mini Pink",
        subtitle = "Rose aluminium · porcelain wheel",
        swatch = Color(0xFFE3BECA),

        iconActive = Color(0xFFEBDFE2),
        iconInactive = Color(0xFFF1D8E0),
        iconCenter = Color(0xFFDDCDD3),
        iconDock = Color(0xFF49313D),
        iconMuted = Color(0xFF644858),

        backgroundStart = Color(0xFF704A5C),
        backgroundEnd = Color(0xFF69394F),
        backgroundGlow = Color(0xFFC5ABB7),

        screenFrame = Color(0xFF69394F),
        screenBackground = Color(0xFFFFF3F7),
        screenTint = Color(0xFFFFF4F7),

        headerSurface = Color(0xFFAC8193),
        headerText = Color(0xFFD99CB1),

        deviceEdge = Color(0xFFFAF5F3),
        deviceBottomEdge = Color(0xFFEEE5E4),
        deviceHighlight = Color(0xFF7A686E)
    )

    val GOLD = ThemeColors(
        id = "gold",
        name = "Champagne",
        subtitle = "Champagne aluminium · ivory wheel",
        swatch = Color(0xFFE0D0AF),

        iconActive = Color(0xFFE7E3D7),
        iconInactive = Color(0xFFF1E6CF),
        iconCenter = Color(0xFFDAD5C5),
        iconDock = Color(0xFF463D2D),
        iconMuted = Color(0xFF5E523F),

        backgroundStart = Color(0xFF67553A),
        backgroundEnd = Color(0xFF59492D),
        backgroundGlow = Color(0xFFC4BAA1),

        screenFrame = Color(0xFF59492D),
        screenBackground = Color(0xFFFFF8E9),
        screenTint = Color(0xFFFFF9E9),

        headerSurface = Color(0xFFA39370),
        headerText = Color(0xFFCFB98B),

        deviceEdge = Color(0xFFFAF7EF),
        deviceBottomEdge = Color(0xFFEEE9DC),
        deviceHighlight = Color(0xFF786F5D)
    )

    val SILVER = ThemeColors(
        id = "silver",
        name = "Brushed Silver",
        subtitle = "Fine-brushed aluminium · white wheel",
        swatch = Color(0xFFCFD5D5),

        iconActive = Color(0xFFE0E6E1),
        iconInactive = Color(0xFFE8EDED),
        iconCenter = Color(0xFFD1DAD4),
        iconDock = Color(0xFF2C3733),
        iconMuted = Color(0xFF4B5B52),

        backgroundStart = Color(0xFF485B51),
        backgroundEnd = Color(0xFF334D40),
        backgroundGlow = Color(0xFFAFBEB4),

        screenFrame = Color(0xFF334D40),
        screenBackground = Color(0xFFF3F8F3),
        screenTint = Color.White,

        headerSurface = Color(0xFF879594),
        headerText = Color(0xFFC0CBCB),

        deviceEdge = Color(0xFFF8F9F5),
        deviceBottomEdge = Color(0xFFE9EEEA),
        deviceHighlight = Color(0xFF69776F)
    )

    /**
     * The id "midnight" differs from the display name "Graphite". Lookups go by id, so the name
     * can change freely but the id cannot.
     */
    val MIDNIGHT = ThemeColors(
        id = "midnight",
        name = "Graphite",
        subtitle = "Satin graphite · dark controls",
        swatch = Color(0xFF24292C),

        iconActive = Color(0xFF192124),
        iconInactive = Color(0xFF394247),
        iconCenter = Color(0xFF11191C),
        iconDock = Color(0xFFF2F5F3),
        iconMuted = Color(0xFFA4B2AD),

        backgroundStart = Color(0xFFE0E7E3),
        backgroundEnd = Color(0xFFDCE9E3),
        backgroundGlow = Color(0xFF3E4D47),

        screenFrame = Color(0xFFDCE9E3),
        screenBackground = Color(0xFF202925),
        screenTint = Color(0xFF7D8B88),

        headerSurface = Color(0xFF080D0F),
        headerText = Color(0xFF303A3D),

        deviceEdge = Color(0xFF3B4447),
        deviceBottomEdge = Color(0xFF2A3437),
        deviceHighlight = Color(0xFFD8E2DD)
    )

    /**
     * DEFAULT and ALL are declared after the presets they reference, so those presets are already
     * built when these two are initialised.
     */
    val DEFAULT = CLASSIC
    /**
     * The list puts MIDNIGHT first, unlike the declaration order, and any caller iterating ALL
     * sees this order. A preset declared above but left out of this list can never be returned by
     * fromKey.
     */
    val ALL = listOf(
        MIDNIGHT, CLASSIC, CRIMSON, MINI_BLUE, MINI_PINK, GOLD, SILVER
    )

    /**
     * Scans ALL in order and returns the first preset whose id exactly equals key, with case
     * mattering. Any other key yields CLASSIC through DEFAULT. For example, "gold" returns GOLD,
     * while "Gold" returns CLASSIC.
     */
    fun fromKey(key: String): ThemeColors =
        ALL.firstOrNull { it.id == key } ?: DEFAULT
}
