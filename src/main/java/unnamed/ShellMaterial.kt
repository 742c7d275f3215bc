package unnamed

/** What the player's shell is made of: brushed aluminium or polished polycarbonate. */
enum class ShellMaterial { Aluminium, Polycarbonate }
