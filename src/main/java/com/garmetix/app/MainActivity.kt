package com.garmetix.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import java.util.Objects
import kotlinx.coroutines.launch
import dagger.hilt.android.internal.managers.ActivityComponentManager as ActivityComponentHolder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import unnamed.ActivityEntryPointImpl
import unnamed.AppUi
import unnamed.BarColors as BarStyle
import androidx.activity.ComponentActivity as BaseActivity
import unnamed.LinkSessionManager as CoController
import unnamed.CoDestination
import unnamed.SplashKeepCondition as CommonUtils
import unnamed.ComponentBuilder
import dagger.hilt.internal.GeneratedComponentManager as ComponentOwner
import androidx.lifecycle.viewModelScope
import androidx.compose.ui.platform.ComposeView as ComposeHostView
import unnamed.ContextAvailableInjector
import unnamed.DarkModeCheck
import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory as InjectingViewModelFactory
import androidx.lifecycle.ViewModelLazy as LazyRegistry
import unnamed.MainViewModel
import androidx.lifecycle.ViewModelProvider
import unnamed.SharedLinks
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import unnamed.SystemBars
import unnamed.EdgeToEdgeStyler as SystemBarsImpl
import unnamed.SystemBarsImpl30
import unnamed.SystemBarsImpl35
import unnamed.UpdateDestination
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint as ViewModelFactoryEntryPoint
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.core.view.WindowCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import kotlin.text.Regex

/**
 * Installs the splash, sets up edge-to-edge bars and Compose content, and routes launch and new
 * intents to a destination.
 */
class MainActivity : BaseActivity(), ComponentOwner<Any> {

    val componentLock = Any()

    @Volatile
    var componentHolder: ActivityComponentHolder? = null
    var injected = false
    var savedStateHolder: SavedStateHandleHolder? = null
    val viewModelDelegate: LazyRegistry<MainViewModel>
    lateinit var co: CoController

    init {
        // Registered in the constructor so it is in place before any context-available callback
        // fires during onCreate.
        addOnContextAvailableListener(ContextAvailableInjector(this))
        val factoryProducer = { defaultViewModelProviderFactory }
        // The MainViewModel is created on first read of value, through defaultViewModelProviderFactory
        // below.
        viewModelDelegate = LazyRegistry(
            MainViewModel::class,
            { viewModelStore },
            factoryProducer,
            { defaultViewModelCreationExtras }
        )
    }

    // Wraps the default factory so view models get their dependencies injected.
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        val base = super.defaultViewModelProviderFactory
        val entryPoint = EntryPoints.get(this, ViewModelFactoryEntryPoint::class.java) as ActivityEntryPointImpl
        val keys = entryPoint.viewModelKeys()
        val builder = ComponentBuilder(entryPoint.singletonComponent, entryPoint.retainedComponent)
        return InjectingViewModelFactory(keys, Objects.requireNonNull(base), builder)
    }

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    fun componentManager(): ActivityComponentHolder {
        // Double-checked locking: the unlocked read skips the lock once set, and @Volatile makes a
        // holder built on one thread visible to others.
        if (componentHolder == null) {
            synchronized(componentLock) {
                if (componentHolder == null) {
                    componentHolder = ActivityComponentHolder(this)
                }
            }
        }
        return componentHolder!!
    }

    /**
     * Order matters: the splash screen is installed before initViewModel, which is where
     * super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val sdk = Build.VERSION.SDK_INT
        // Splash screen: the platform-backed controller on Android 12 and up.
        val splash = installSplashScreen()
        splash.setKeepOnScreenCondition(CommonUtils(28.toByte()))

        initViewModel(savedInstanceState)

        // Edge-to-edge: a transparent status bar and a scrimmed navigation bar,
        // each following the system light/dark mode.
        val statusCheck = DarkModeCheck(22.toByte())
        val statusBarStyle = BarStyle(0, 0, statusCheck)
        val lightScrim = SystemBars.lightScrim
        val darkScrim = SystemBars.darkScrim
        val navigationCheck = DarkModeCheck(22.toByte())
        val navigationBarStyle = BarStyle(lightScrim, darkScrim, navigationCheck)
        val view = window.decorView
        val statusBarDark = statusCheck.invoke(view.resources) as Boolean
        val navigationBarDark = navigationCheck.invoke(view.resources) as Boolean
        // The bars implementation is kept in a static field and chosen once per process by API
        // level: 35 and up, 30 to 34, or older.
        var impl = SystemBars.impl
        if (impl == null) {
            impl = if (sdk >= 35) {
                SystemBarsImpl35()
            } else if (sdk >= 30) {
                SystemBarsImpl30()
            } else {
                SystemBarsImpl()
            }
            SystemBars.impl = impl
        }
        impl.applyBarColors(statusBarStyle, navigationBarStyle, window, view, statusBarDark, navigationBarDark)
        impl.configureWindow(window)
        WindowCompat.setDecorFitsSystemWindows(window, false) // let content draw behind the system bars

        val targetOrNull = AppUi.content
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // look up already parented view, see if it returns a Compose View container
        // if it is, then it's already been applied
        val existingComposeView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
            ?.getChildAt(0) as? ComposeHostView

        if (existingComposeView != null)
        {
            existingComposeView.setParentCompositionContext(null)
            existingComposeView.setContent(targetOrNull)
        }
        else
        {
            ComposeHostView(this).also {
                it.setParentCompositionContext(null)
                it.setContent(targetOrNull)
                // Set the view tree owners before setting the content view so that the inflation process
                // and attach listeners will see them already present
                val decorView = window.decorView
                // Each tag is set only when no owner is found, so owners already on the decor view
                // are kept.
                if (decorView.findViewTreeLifecycleOwner() == null) {
                    decorView.setTag(R.id.view_tree_lifecycle_owner, this)
                }
                if (decorView.findViewTreeViewModelStoreOwner() == null) {
                    decorView.setTag(R.id.view_tree_view_model_store_owner, this)
                }
                if (decorView.findViewTreeSavedStateRegistryOwner() == null) {
                    decorView.setTag(R.id.view_tree_saved_state_registry_owner, this)
                }
                setContentView(it, layoutParams)
            }
        }

        // Handle the launch intent only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the extras releases what they reference; initViewModel sets them again when it
        // finds them null.
        savedStateHolder?.clear()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        val i = intent ?: return
        // A Co invite arrives as a VIEW link, as the "co_invite" extra, or inside shared text.
        val deep = i.dataString
            ?.takeIf { i.action == Intent.ACTION_VIEW && it.contains("/co/i") }
        // First non-null source wins: the VIEW link, then the extra, then the first link in shared
        // text under the address invites are made with (PairingManager.baseUrl).
        val open = deep
            ?: i.getStringExtra("co_invite")
            ?: i.getStringExtra(Intent.EXTRA_TEXT)?.let { Regex(Regex.escape(co.pairing.baseUrl) + "#[A-Za-z0-9_-]+").find(it)?.value }
        // An invite returns here, so shared text holding an invite link joins the Co instead of
        // reaching the import branch below.
        if (open != null) {
            co.join(open)
            (viewModelDelegate.value as MainViewModel).destination.value = CoDestination
            return
        }
        // Tapped the update notification.
        if (i.getBooleanExtra("com.garmetix.update.OPEN", false)) {
            (viewModelDelegate.value as MainViewModel).destination.value = UpdateDestination
            return
        }
        // Tapped a Co notification; optionally open its chat.
        val coId = i.getStringExtra("com.garmetix.co.OPEN")
        // The Co screen opens whether or not the chat flag is set.
        if (coId != null) {
            if (i.getBooleanExtra("com.garmetix.co.OPEN_CHAT", false)) {
                co.openChat(coId)
            }
            (viewModelDelegate.value as MainViewModel).destination.value = CoDestination
            return
        }
        // Text shared into the app: import the link it contains.
        if (i.action == Intent.ACTION_SEND) {
            val vm = viewModelDelegate.value as MainViewModel
            val link = SharedLinks.extract(i.getStringExtra(Intent.EXTRA_TEXT))
            // No link found: only a message is shown and nothing is imported.
            if (link == null) {
                vm.message.value = "There was no link in what was shared"
                return
            }
            vm.viewModelScope.launch { vm.importLink(link) }
        }
    }

    // Runs the base onCreate, then attaches the retained component's saved-state
    // holder and hands it the default creation extras.
    fun initViewModel(savedInstanceState: Bundle?) {
        // This is the activity's only super.onCreate call; onCreate must not call it again.
        super.onCreate(savedInstanceState)
        // The holder lives in a view model of the activity's store, so it outlives
        // configuration changes.
        val holder = componentManager().savedStateHandleHolder
        savedStateHolder = holder
        // Filled only when empty; onDestroy clears them, so each new activity instance sets
        // them again.
        if (holder.isInvalid) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
    }
}
