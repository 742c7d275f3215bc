/*
 * Keeps a PlaybackController in step with the node's scroll settings, layout direction and a local
 * config value, and keeps one delegate attached, taken from either the alternate or the default
 * reference. P0 attaches the delegate and builds the controller once. onLayoutChanged, onLocal and
 * updateConfig push changed settings into it through reconfigure. attachedNode holds the attached
 * delegate and is released whenever the chosen reference changes.
 */
package unnamed

class ScrollDirectionNode : y91(), PointerHandler, FocusAware {
    var config: ScrollConfig? = null
    var alternateNode: NodeHolder? = null
    var scopeProvider: ScopeProvider? = null
    var isLtr: Boolean = false
    var orientation: e74? = null
    var reverseScroll: Boolean = false
    var defaultNode: NodeRef? = null
    var localConfig: ConfigValue? = null
    var constraints: y61? = null
    var useAlternateNode: Boolean = false
    var contentValue: NodeValue? = null
    var scrollHandler: PlaybackController? = null
    var attachedNode: NodeHandle? = null

    override fun isCompact(): Boolean = false

    /**
     * isLtr is computed before the controller is built so that it starts with the current
     * direction; the controller is created only while scrollHandler is null.
     */
    override fun P0() {
        this.isLtr = isLtrOrVertical()
        attachLayer()
        if (this.scrollHandler == null) {
            val config = this.config
            val activeNode: NodeRef? = if (this.useAlternateNode) this.alternateNode else this.defaultNode
            val constraints = this.constraints
            val orientation = this.orientation
            val reverse = this.reverseScroll
            val ltr = this.isLtr
            val contentValue = this.contentValue
            val scopeProvider = this.scopeProvider
            val handler = PlaybackController(scopeProvider, constraints, contentValue, orientation, activeNode, config, reverse, ltr)
            this.attachDetachHelper(handler)
            this.scrollHandler = handler
        }
    }

    /**
     * Only a flip of isLtrOrVertical triggers work; updateConfig is then run with the current
     * fields, which reconfigures the controller.
     */
    override fun onLayoutChanged() {
        val ltr: Boolean = this.isLtrOrVertical()
        if (this.isLtr != ltr) {
            this.isLtr = ltr
            val config = this.config
            val orientation = this.orientation
            val useAlternate = this.useAlternateNode
            val defaultNode: NodeRef? = this.defaultNode
            val reverse = this.reverseScroll
            val constraints = this.constraints
            val contentValue = this.contentValue
            val scopeProvider = this.scopeProvider
            this.updateConfig(scopeProvider, constraints, contentValue, orientation, defaultNode, config, useAlternate, reverse)
        }
    }

    /**
     * When the local config value changes, the alternate reference is dropped and the delegate
     * released, so attachLayer picks a delegate again before the controller is reconfigured.
     */
    override fun onLocal() {
        val local = BorderModifiers.readLocal(this, LocalKeys.configKey) as ConfigValue?
        if (local != this.localConfig) {
            this.localConfig = local
            this.alternateNode = null
            this.attachedNode?.let { this.releaseHandle(it) }
            this.attachedNode = null
            this.attachLayer()
            this.scrollHandler?.reconfigure(this.scopeProvider, this.constraints, this.contentValue, this.orientation, if (this.useAlternateNode) this.alternateNode else this.defaultNode, this.config, this.reverseScroll, this.isLtr)
        }
    }

    /**
     * attachedNode stays set after release, so the next attachLayer re-attaches it if its layout
     * is not attached.
     */
    override fun Q0() {
        this.attachedNode?.let { this.releaseHandle(it) }
    }

    fun attachLayer() {
        val attachedNode = this.attachedNode
        if (attachedNode == null) {
            if (this.useAlternateNode) {
                Preconditions2.trackReads(this, ChangeEvent(4.toByte(), this))
            }
            val activeNode: NodeRef? = if (this.useAlternateNode) this.alternateNode else this.defaultNode
            if (activeNode != null) {
                val delegate = (activeNode as NodeHolder).node
                // A delegate whose layout is already attached is not adopted, and attachedNode
                // stays null.
                if (!delegate.c.layoutAttached) {
                    this.attachDetachHelper(delegate)
                    this.attachedNode = delegate
                    return
                }
            }
        } else if (!(attachedNode as xp3).c.layoutAttached) {
            this.attachDetachHelper(attachedNode)
        }
    }

    /**
     * True for any direction but Rtl, or for vertical orientation; before attach the direction is
     * taken as Ltr, so a detached horizontal node reports true.
     */
    fun isLtrOrVertical(): Boolean = (if (this.layoutAttached) NodeLookup.ownerOf(this).K else gu2.Ltr) != gu2.Rtl || this.orientation == e74.Vertical

    fun updateConfig(
        scopeProvider: ScopeProvider?,
        constraints: y61?,
        contentValue: NodeValue?,
        orientation: e74?,
        defaultNode: NodeRef?,
        config: ScrollConfig?,
        useAlternateNode: Boolean,
        reverseScroll: Boolean,
    ) {
        this.config = config
        this.orientation = orientation
        val alternateChanged = this.useAlternateNode != useAlternateNode
        if (alternateChanged) {
            this.useAlternateNode = useAlternateNode
        }
        val defaultChanged = this.defaultNode != defaultNode
        if (defaultChanged) {
            this.defaultNode = defaultNode
        }
        // A new default reference only matters while it is the one in use; switching between
        // references always forces a release and re-attach.
        if (alternateChanged || (defaultChanged && !useAlternateNode)) {
            this.attachedNode?.let { this.releaseHandle(it) }
            this.attachedNode = null
            this.attachLayer()
        }
        this.reverseScroll = reverseScroll
        this.constraints = constraints
        this.contentValue = contentValue
        this.scopeProvider = scopeProvider
        // Recomputed after orientation is stored, since vertical orientation forces true.
        val ltr: Boolean = this.isLtrOrVertical()
        this.isLtr = ltr
        this.scrollHandler?.reconfigure(scopeProvider, constraints, contentValue, orientation, if (useAlternateNode) this.alternateNode else this.defaultNode, config, reverseScroll, ltr)
    }
}
