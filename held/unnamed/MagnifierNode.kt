/*
 * Shows an Android Magnifier over the node's view, centered at a source center plus an offset that
 * centerProvider computes from density. Each draw pass draws the content, then signals a channel.
 * A coroutine started on attach waits on that channel and recomputes the center: it creates the
 * magnifier when needed, moves it, or dismisses it when either position is unspecified. Size
 * changes are reported to onSizeChanged in dp, and detaching dismisses the magnifier.
 */
package unnamed

import android.view.View
import android.widget.Magnifier
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Packed pair of NaN floats that marks an unspecified size or offset
private const val Unspecified = 0x7FC000007FC00000L

internal class MagnifierNode(
  private var centerProvider: SizeSpec,
  var onSizeChanged: FlowMapperFunction?,
  private var style: Alignment3,
) : NodeBase(), SemanticsContributor, DrawListener, FocusAware, DisplayCallbacks {
  /**
   * View and density are filled in on first use by createMagnifier or updateCenter and reused
   * afterwards.
   */
  var view: View? = null
  var density: LayoutNodeRef? = null
  var magnifier: TypeKey? = null

  var centerLazy: DerivedValue<DelayValue>? = null
  /**
   * Created in onAttach; onDraw does nothing with it until then.
   */
  var invalidateChannel: Channel<Unit>? = null
  var initialZoom = Float.NaN
  /**
   * When true, createMagnifier uses the plain Magnifier(view) constructor and ignores size,
   * cornerRadius, elevation, initialZoom and clippingEnabled.
   */
  var useLegacy = true

  /**
   * An Unspecified size or a NaN radius or elevation means the matching builder setter is skipped.
   */
  var size: Long = Unspecified
  var cornerRadius: Float = Float.NaN
  var elevation: Float = Float.NaN
  var clippingEnabled = true

  val contentState = ObservableValue<CacheRequest?>(null, Alignment3.Default)
  private var center = DelayValue(Unspecified)

  /**
   * Last packed size reported, so onSizeChanged fires only when the size actually differs.
   */
  var lastSize: DelayRequest? = null

  override fun applySemantics(messageBuilder: MessageBuilder) {
    with(messageBuilder) {
      set(Defaults2.MagnifierKey) { center }
    }
  }

  override fun onAttach() {
    invalidateMagnifier()
    invalidateChannel = Channel()
    // UNDISPATCHED runs the loop on the current thread up to its first receive, so it is already
    // waiting before the first draw.
    coroutineScope.launch(
      start = CoroutineStart.UNDISPATCHED,
    ) {
      // every draw pass signals the channel; refresh the magnifier after it
      while (true) {
        // Channel() is a rendezvous channel, so a trySend from onDraw while updateCenter is
        // running fails and that signal is dropped rather than queued.
        invalidateChannel?.receive()
        updateCenter()
      }
    }
  }

  override fun onDetach() {
    magnifier?.dismiss()
    magnifier = null
  }

  /**
   * Builds the derived value from SourceLambda(this) on the first call only; later calls read the
   * cached one.
   */
  fun getSourceCenter(): DelayValue {
    val lazy = centerLazy
    val sourceWrapper =
      if (lazy == null) {
        val create = SourceLambda(this)
        val derivedState = DerivedValues.create<DelayValue>(create)
        centerLazy = derivedState
        derivedState
      } else {
        lazy
      }
    val center = sourceWrapper.value
    return center
  }

  /**
   * Dismisses any previous magnifier first, so at most one is shown by this node.
   */
  fun createMagnifier() {
    magnifier?.dismiss()
    val view = view ?: requireView()
    this.view = view
    val density = density ?: NodeLookup.layoutNode(this).density
    this.density = density
    magnifier =
      if (useLegacy) {
        TypeKey(Magnifier(view))
      } else {
        val width = density.toSize(size)
        val radius = density.toPx(cornerRadius)
        val elevation = density.toPx(elevation)
        val radius1 = initialZoom
        val clippingEnabled = this.clippingEnabled
        val alignment =
          Magnifier
            .Builder(
              view,
            ).apply {
              if (width != Unspecified) {
                // The high 32 bits hold the width and the low 32 bits the height, each rounded to
                // whole pixels; for example 100.6f becomes 101.
                val roundToInt = Float.fromBits((width shr 32).toInt()).roundToInt()
                val roundToInt2 = Float.fromBits((width and 0xffffffffL).toInt()).roundToInt()
                setSize(roundToInt, roundToInt2)
              }
              if (!radius.isNaN()) {
                setCornerRadius(radius)
              }
              if (!elevation.isNaN()) {
                setElevation(elevation)
              }
              if (!radius1.isNaN()) {
                setInitialZoom(radius1)
              }
              setClippingEnabled(clippingEnabled)
            }.build()
        TypeKey(alignment)
      }

    // Reports the new magnifier's size right away, because the first update may not change it.
    notifySizeChanged()
  }

  fun updateCenter() {
    var density = density
    if (density == null) {
      density = NodeLookup.layoutNode(this).density
      this.density = density
    }
    val offset = centerProvider.invoke(density)
    // If either the offset or the source center is unspecified, the center becomes Unspecified and
    // the magnifier is hidden but kept for reuse.
    if ((offset.packedValue and 0x7fffffff7fffffffL) == Unspecified ||
      (getSourceCenter().packedValue and 0x7fffffff7fffffffL) == Unspecified
    ) {
      center = DelayValue(Unspecified)
      magnifier?.dismiss()
    } else {
      center = getSourceCenter().combine(offset)
      // Creates the magnifier lazily, only once both positions are known.
      magnifier ?: createMagnifier()
      val magnifier = magnifier
      if (magnifier != null) {
        magnifier.update(initialZoom, center, DelayValue(Unspecified))
      }
      notifySizeChanged()
    }
  }

  /**
   * Does nothing until both a magnifier and a density exist; otherwise converts the packed pixel
   * size to dp before invoking the callback.
   */
  fun notifySizeChanged() {
    val magnifier = magnifier
    if (magnifier != null) {
      val density = density
      if (density != null) {
        val size = magnifier.packedSize()
        val lastSize = lastSize
        if (lastSize == null || size != lastSize.value) {
          val onSizeChanged = onSizeChanged
          if (onSizeChanged != null) {
            val packedSize = magnifier.packedSize()
            val dpSize = density.toDpSize(ClipModifiers.packedToSize(packedSize))
            onSizeChanged.invoke(OffsetHolder(dpSize))
          }
          this.lastSize = DelayRequest(magnifier.packedSize())
        }
      }
    }
  }

  override fun setContent(content: CacheRequest) {
    contentState.value = content
  }

  override fun invalidateMagnifier() {
    // Recomputes the center through Preconditions2.invalidate rather than waiting for the next
    // draw signal.
    Preconditions2.invalidate(this) { updateCenter() }
  }

  override fun onDraw(drawScope: DrawPass) {
    drawScope.drawContent()
    invalidateChannel?.trySend(Unit)
  }
}
