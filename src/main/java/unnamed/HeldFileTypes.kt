package unnamed

import android.os.Handler

/*
 * Small types that held files name and that stand nowhere else in the build. Each has only what
 * its callers use.
 */

/** What a [DelegatingHolder] hands out through getDelegate. */
interface ScopeDelegate

/** Base of the item mappers; [EmptyLayout] is the stateless one. */
abstract class ItemMapper

/** Holds one int default; DefaultsKt builds one with 0 when it is loaded. */
class DefaultHolder(@JvmField val value: Int)

/**
 * A table whose sorted [keys] line up with its [slots]; KeyIndexSearch.indexOfKey binary-searches
 * the keys over the slots' length.
 */
class KeyedTable(@JvmField val keys: IntArray, @JvmField val slots: Array<Any?>)

/** Owns the [handler] that MainThreadExecutor posts its tasks to. */
open class HandlerHost(@JvmField val handler: Handler)

/** The owner a FlowCancellationException names: the flow whose collection was cancelled. */
interface FlowOwner

/** A marker object with no state; Defaults4 shares one instance. */
class Sentinel

/** A key that wraps one [value] (Defaults4 wraps Unit). */
class TypeKey(@JvmField val value: Any?)

/** Transport settings a [RequestBase] is built with. */
interface TransportConfig

/** Connection options a [RequestBase] is built with. */
interface ConnectionOptions

/** Base of the requests: keeps the transport settings and the connection options it was given. */
open class RequestBase(
    @JvmField val transportConfig: TransportConfig,
    @JvmField val connectionOptions: ConnectionOptions,
)

/** One layer of a [LayerSource]. */
interface Layer

/** Gives its layers (LayerSet returns its stored array). */
interface LayerSource {
    fun getLayers(): Array<Layer>
}

/** What a [SuspendableRunner] adds its suspending run and idle wait to. */
interface BaseRunner

/** The mode a [SuspendableRunner] is asked to run in. */
interface RunMode

/** The annotation that [Repeatable] collects: its value() is an array of these. */
annotation class RepeatContainer

/** Base of the result states; [DelegatingState] extends it through the no-argument constructor. */
abstract class ResultState

/** What a [DelegatingState] keeps as its non-null delegate. */
interface Success

/** A state still loading: StateCheck, PreferenceStore and MappingFlowCollector only test a state for it. */
interface LoadingResult

/** The shared [StreamHandler] (NO_OP_HANDLER): it keeps the base's handling, refusing every stream. */
class NoOpStreamHandler : StreamHandler()

/** What a transition's withTarget hands back; every [BaseTransition] is one. */
interface TransitionNode

/** The spec a [BaseTransition] is built with and keeps. */
interface TransitionSpec

/** What a [BaseTransition] points at; withTarget compares it by reference. */
interface TransitionTarget

/**
 * Base of the transitions: keeps the [spec] and [target] it was built with; [NamedTransition]
 * gives withTarget and getName.
 */
abstract class BaseTransition(
    @JvmField val spec: TransitionSpec,
    @JvmField val target: TransitionTarget,
) : TransitionNode {
    abstract fun withTarget(newTarget: TransitionTarget): TransitionNode

    abstract fun getName(): String
}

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
