package unnamed

/**
 * The screens' colour set (IpodSkin) of one shell colour scheme (ThemeColors): the screen panel,
 * its texts and the click wheel take the scheme's screen, icon and device colours.
 */
internal fun ThemeColors.toIpodSkin(): IpodSkin = IpodSkin(
    id = id,
    name = name,
    blurb = subtitle,
    background = backgroundStart,
    panel = screenBackground,
    raised = headerSurface,
    inset = screenTint,
    textPrimary = iconDock,
    textSecondary = iconMuted,
    icon = iconDock,
    progress = accent,
    progressTrack = iconActive,
    chip = headerSurface,
    chipText = headerText,
    highlight = backgroundGlow,
    shadow = deviceBottomEdge,
    preview = swatch,
    material = shellMaterial,
    wheel = iconInactive,
    wheelCenter = iconCenter,
    wheelInk = iconMuted,
    wheelAccent = accent,
)
