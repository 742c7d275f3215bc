package unnamed

/**
 * The screens' colour set (IpodSkin) of one shell colour scheme (ThemeColors): the screen panel,
 * its texts and the click wheel take the scheme's screen, icon and device colours. Fields, buttons and chips lie on
 * iconActive and a highlighted row on iconCenter (the wheel's centre, which opens it), on which iconDock, iconMuted and
 * the accent read (4.5:1 or more) in every scheme.
 */
internal fun ThemeColors.toIpodSkin(): IpodSkin = IpodSkin(
    id = id,
    name = name,
    blurb = subtitle,
    background = backgroundStart,
    panel = screenBackground,
    raised = iconActive,
    inset = screenTint,
    textPrimary = iconDock,
    textSecondary = iconMuted,
    icon = iconDock,
    progress = accent,
    progressTrack = iconActive,
    chip = iconActive,
    chipText = iconDock,
    highlight = iconCenter,
    shadow = deviceBottomEdge,
    preview = swatch,
    material = shellMaterial,
    wheel = iconInactive,
    wheelCenter = iconCenter,
    wheelInk = iconMuted,
    wheelAccent = accent,
)
