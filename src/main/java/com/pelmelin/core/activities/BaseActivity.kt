/*
 * Hosts a chain of fragments in one container and draws its own system bar backgrounds, with
 * colours and light/dark flags read from `UIResources`. The language override is applied to the
 * base context before `super.attachBaseContext`, so every resource this activity loads uses it.
 * `onCreate` inflates the base layout, installs a window-insets listener on its root view and then
 * applies the landscape status-bar rule. Forward and backward navigation go through `goTo` and
 * `backTo`. There, the `Cancel` and `Finish` classes end the activity instead of being shown, and
 * other classes are built by reflection and committed. The `navigationBlocked` flag is shared by
 * these paths and ignores repeated navigation for 500 ms.
 */
package com.pelmelin.core.activities

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.TransitionInflater
import android.view.View
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.pelmelin.core.R
import com.pelmelin.core.ReadIDUI
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.fragments.Cancel
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.utils.LogUtils
import java.util.Locale

@Keep
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Bound to the main looper, so the delayed reset of `navigationBlocked` runs on the UI thread,
     * where navigation is triggered.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by `isNavigationBlocked` when it lets a call through, and cleared by the handler 500 ms
     * later.
     */
    private var navigationBlocked = false

    /**
     * Returning null keeps the device locale. An underscore form such as "pt_BR" is accepted and
     * turned into the tag "pt-BR".
     */
    protected abstract fun getLanguage(): String?

    protected open fun getUIResources(): UIResources {
        return UIResources()
    }

    /**
     * When this returns false, the status bar is hidden while the activity is in landscape
     * orientation.
     */
    protected abstract fun shouldShowStatusBarInLandscapeMode(): Boolean

    /**
     * Returns null when there is no language override or the context has no configuration.
     * Otherwise it returns a configuration with the override locale, and also sets the
     * process-wide default locale. When `config` is given, that object itself is changed and
     * returned.
     */
    private fun setLocale(context: Context?, config: Configuration?): Configuration? {
        val language = getLanguage() ?: return null

        context?.resources?.configuration?.let { configuration ->
            val locale = Locale.forLanguageTag(language.replace("_", "-"))
            LogUtils.i("BaseActivity", "Overriding user set language with ${locale.displayLanguage}")
            Locale.setDefault(locale)

            // `setTo` overwrites every field of the given configuration with the context's current
            // one, so values already in `config` are replaced before the locale is set.
            val userConfig = config?.apply { setTo(configuration) } ?: configuration

            return userConfig.apply { setLocale(locale) }
        }
        return null
    }

    /**
     * Must run after `setContentView`, because it looks up `R.id.root`. The colours are read once
     * here, and the insets listener keeps using those values.
     */
    private fun configureEdgeToEdge() {
        val uiResources = getUIResources()
        val backgroundColor = uiResources.get(context = this, key = UIResources.ReadIDColor.BACKGROUND_COLOR)
        val isOsWindowLightStatusBar = uiResources.get(context = this, key = UIResources.ReadIDBoolean.OS_WINDOW_LIGHT_STATUS_BAR)
        val isOsWindowLightNavigationBar = uiResources.get(context = this, key = UIResources.ReadIDBoolean.OS_WINDOW_LIGHT_NAVIGATION_BAR)
        val osStatusBarColor = uiResources.get(context = this, key = UIResources.ReadIDColor.OS_STATUS_BAR_COLOR)
        val osNavigationBarColor = uiResources.get(context = this, key = UIResources.ReadIDColor.OS_NAVIGATION_BAR_COLOR)
        val osNavigationBarDividerColor = uiResources.get(context = this, key = UIResources.ReadIDColor.OS_NAVIGATION_BAR_DIVIDER_COLOR)

        window.decorView.setBackgroundColor(backgroundColor)

        // Light styles pass the same colour as both scrim arguments. Dark styles take a single
        // colour.
        enableEdgeToEdge(
            statusBarStyle = if (isOsWindowLightStatusBar) SystemBarStyle.light(osStatusBarColor, osStatusBarColor) else SystemBarStyle.dark(osStatusBarColor),
            navigationBarStyle = if (isOsWindowLightNavigationBar) SystemBarStyle.light(osNavigationBarColor, osNavigationBarColor) else SystemBarStyle.dark(osNavigationBarColor)
        )

        // Throws if the inflated layout has no view with this id.
        val root: View = findViewById<View>(R.id.root)!!

        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val displayCutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())

            // The icon contrast of both bars is set from the resource flags again on every insets
            // pass.
            val windowInsetsController = WindowCompat.getInsetsController(window, view)
            windowInsetsController.isAppearanceLightStatusBars = isOsWindowLightStatusBar
            windowInsetsController.isAppearanceLightNavigationBars = isOsWindowLightNavigationBar

            val navigationBarBackground: View?
            val navigationBarDivider: View?
            if (navigationBarInsets.bottom > 0 && imeInsets.bottom == 0) {
                navigationBarBackground = view.findViewById(R.id.navigationBarBackground)
                navigationBarDivider = view.findViewById(R.id.navigationBarDivider)
                view.findViewById<View?>(R.id.leftNavigationBarBackground)?.visibility = View.GONE
                view.findViewById<View?>(R.id.leftNavigationBarDivider)?.visibility = View.GONE
                view.findViewById<View?>(R.id.rightNavigationBarBackground)?.visibility = View.GONE
                view.findViewById<View?>(R.id.rightNavigationBarDivider)?.visibility = View.GONE
            } else if (navigationBarInsets.right > 0 && navigationBarInsets.right != displayCutoutInsets.right) {
                navigationBarBackground = view.findViewById(R.id.rightNavigationBarBackground)
                navigationBarDivider = view.findViewById(R.id.rightNavigationBarDivider)
                view.findViewById<View?>(R.id.navigationBarBackground)?.visibility = View.GONE
                view.findViewById<View?>(R.id.navigationBarDivider)?.visibility = View.GONE
                view.findViewById<View?>(R.id.leftNavigationBarBackground)?.visibility = View.GONE
                view.findViewById<View?>(R.id.leftNavigationBarDivider)?.visibility = View.GONE
            } else if (navigationBarInsets.left > 0 && navigationBarInsets.left != displayCutoutInsets.left) {
                navigationBarBackground = view.findViewById(R.id.leftNavigationBarBackground)
                navigationBarDivider = view.findViewById(R.id.leftNavigationBarDivider)
                view.findViewById<View?>(R.id.navigationBarBackground)?.visibility = View.GONE
                view.findViewById<View?>(R.id.navigationBarDivider)?.visibility = View.GONE
                view.findViewById<View?>(R.id.rightNavigationBarBackground)?.visibility = View.GONE
                view.findViewById<View?>(R.id.rightNavigationBarDivider)?.visibility = View.GONE
            } else {
                // No navigation bar was detected, so all six background and divider views stay
                // hidden.
                navigationBarBackground = null
                navigationBarDivider = null
                view.findViewById<View?>(R.id.navigationBarBackground)?.visibility = View.GONE
                view.findViewById<View?>(R.id.navigationBarDivider)?.visibility = View.GONE
                view.findViewById<View?>(R.id.leftNavigationBarBackground)?.visibility = View.GONE
                view.findViewById<View?>(R.id.leftNavigationBarDivider)?.visibility = View.GONE
                view.findViewById<View?>(R.id.rightNavigationBarBackground)?.visibility = View.GONE
                view.findViewById<View?>(R.id.rightNavigationBarDivider)?.visibility = View.GONE
            }

            val statusBarBackground: View? = view.findViewById(R.id.statusBarBackground)
            if (statusBarBackground != null) {
                // The height is written straight into the existing layout params and takes effect
                // through the `requestLayout` call further down.
                statusBarBackground.layoutParams.height = statusBarInsets.top
                statusBarBackground.setBackgroundColor(osStatusBarColor)
            }

            navigationBarBackground?.let {
                it.visibility = View.VISIBLE
                it.setBackgroundColor(osNavigationBarColor)
                // A bottom bar is sized by its height and a side bar by its width, each equal to
                // the matching inset.
                if (navigationBarInsets.bottom > 0) {
                    it.layoutParams.height = navigationBarInsets.bottom
                } else if (navigationBarInsets.right > 0 && navigationBarInsets.right != displayCutoutInsets.right) {
                    it.layoutParams.width = navigationBarInsets.right
                } else if (navigationBarInsets.left > 0 && navigationBarInsets.left != displayCutoutInsets.left) {
                    it.layoutParams.width = navigationBarInsets.left
                }
            }

            navigationBarDivider?.let {
                it.visibility = View.VISIBLE
                it.setBackgroundColor(osNavigationBarDividerColor)
            }

            // The window's divider colour can only be set from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.navigationBarDividerColor = osNavigationBarDividerColor
            }

            // Only the keyboard and cutout insets become padding. The top padding is kept as it
            // is, and the bar areas are covered by the background views sized above.
            val bottom = imeInsets.bottom
            val left = displayCutoutInsets.left
            val right = displayCutoutInsets.right
            view.setPadding(left, view.paddingTop, right, bottom)
            view.requestLayout()

            // Consuming the insets stops them from reaching child views, so fragments see no
            // system-bar insets.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Needs a public no-argument constructor. Any reflection failure is logged and returns null,
     * and `goTo` then does nothing.
     */
    private fun getFragment(fragmentClass: Class<out Fragment>, args: Bundle?): Fragment? {
        return try {
            fragmentClass.getConstructor().newInstance().apply { arguments = args }
        } catch (e: Exception) {
            LogUtils.e("BaseActivity", "getFragment: ${e.message}")
            null
        }
    }

    /**
     * Both branches turn off decor fitting. In landscape, when the subclass declines the status
     * bar, it is hidden and can be brought back for a moment with a swipe.
     */
    private fun setupOrientation() {
        val isInLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        if (isInLandscape && !shouldShowStatusBarInLandscapeMode()) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
            windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.statusBars())
        }
    }

    /**
     * When there is no override, the original context is passed through unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        val config = setLocale(newBase, null)
        val newContext = config?.let { newBase.createConfigurationContext(it) } ?: newBase
        super.attachBaseContext(newContext)
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 25 and lower, the override configuration itself is also given the locale before
        // it is applied.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            setLocale(baseContext, overrideConfiguration)
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because `configureEdgeToEdge` looks up its root view.
        setContentView(R.layout.readid_activity_base)
        configureEdgeToEdge()
        setupOrientation()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The status-bar rule is applied again after a rotation or other configuration change.
        setupOrientation()
    }

    override fun onResume() {
        super.onResume()
        // `ReadIDUI`'s foreground dispatcher is enabled only while the activity is resumed. It is
        // disabled before `super.onPause` runs.
        ReadIDUI.enableForegroundDispatcher(this)
    }

    override fun onPause() {
        ReadIDUI.disableForegroundDispatcher(this)
        super.onPause()
    }

    override fun finish() {
        // A plain `finish()` gets no custom animation.
        finish(isNextTo = false)
    }

    /**
     * With `isNextTo` true, the forward slide animation is set after `super.finish()`. API 34 and
     * later use `overrideActivityTransition`, and older versions use the deprecated pending
     * transition.
     */
    protected open fun finish(isNextTo: Boolean) {
        LogUtils.i("BaseActivity", "Finish")
        super.finish()
        if (isNextTo) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(
                    OVERRIDE_TRANSITION_OPEN,
                    R.anim.readid_slide_in_right,
                    R.anim.readid_slide_out_left
                )
            } else {
                @Suppress("DEPRECATION")
                overridePendingTransition(R.anim.readid_slide_in_right, R.anim.readid_slide_out_left)
            }
        }
    }

    // Blocks further navigation for 500 ms after each call that is let through.
    fun isNavigationBlocked(): Boolean {
        return if (navigationBlocked) {
            true
        } else {
            navigationBlocked = true
            // Letting a call through also starts the blocking window, so calling this counts as a
            // navigation attempt.
            handler.postDelayed({ navigationBlocked = false }, 500)
            false
        }
    }

    /**
     * Finishes without the forward animation, then sets the reverse slide (in from the left, out
     * to the right) as the close transition.
     */
    protected fun cancel() {
        LogUtils.i("BaseActivity", "Cancel")
        finish(isNextTo = false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                R.anim.readid_slide_in_left,
                R.anim.readid_slide_out_right
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.readid_slide_in_left, R.anim.readid_slide_out_right)
        }
    }

    /**
     * Builds a back-stack name from the canonical name plus the number of entries whose names
     * contain it. Example: with entries "a.B0" and "a.B1", the next name is "a.B2". Because the
     * match is on substrings, an entry for a class whose canonical name starts with this one also
     * counts. A class with no canonical name gets a null name.
     */
    private fun createNameForFragment(
        fragmentManager: FragmentManager,
        fragmentClass: Class<out Fragment>
    ): String? {
        val canonicalName = fragmentClass.canonicalName

        var count = 0
        for (i in 0 until fragmentManager.backStackEntryCount) {
            val entryName = fragmentManager.getBackStackEntryAt(i).name
            if (entryName != null && canonicalName != null && entryName.contains(canonicalName)) {
                count++
            }
        }

        return canonicalName?.let { "$it$count" }
    }

    protected fun goTo(
        fragmentClass: Class<out Fragment>,
        isRootFragment: Boolean,
        bundle: Bundle?,
        transitionSharedElement: View? = null
    ) {
        // The debounce check comes first, so `Cancel` and `Finish` are also ignored within 500 ms
        // of an earlier navigation.
        if (isNavigationBlocked() || isDestroyed || isFinishing) {
            return
        }

        if (fragmentClass == Cancel::class.java) {
            cancel()
            return
        }

        if (fragmentClass == Finish::class.java) {
            setResult(RESULT_OK)
            finish(isNextTo = true)
            return
        }

        getFragment(fragmentClass, bundle)?.let { fragment ->
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            if (isRootFragment) {
                // The root fragment is added under its canonical name but not to the back stack,
                // so `backTo` never pops it.
                fragmentTransaction.add(R.id.fragmentContainer, fragment, fragmentClass.canonicalName)
            } else {
                // The shared-element path maps the view to the fixed name "transition_name_image",
                // which the new fragment's view needs to carry. Without a usable view, it falls
                // back to slide animations for enter, exit, pop-enter and pop-exit.
                if (transitionSharedElement != null && transitionSharedElement.transitionName != null) {
                    fragment.sharedElementEnterTransition =
                        TransitionInflater.from(this).inflateTransition(android.R.transition.move)
                    fragmentTransaction.addSharedElement(transitionSharedElement, "transition_name_image")
                } else {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.readid_slide_in_right,
                        R.anim.readid_slide_out_left,
                        R.anim.readid_slide_in_left,
                        R.anim.readid_slide_out_right
                    )
                }

                val fragmentName = createNameForFragment(supportFragmentManager, fragmentClass)
                // The same string is used as the back-stack entry name and as the fragment tag,
                // which lets `backTo` find the fragment from the entry.
                fragmentTransaction.addToBackStack(fragmentName)
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, fragmentName)
            }
            fragmentTransaction.setReorderingAllowed(true)
            fragmentTransaction.commit()
        }
    }

    fun nextTo(fragmentClass: Class<out Fragment>, args: Bundle?) {
        goTo(fragmentClass, isRootFragment = false, bundle = args)
    }

    fun nextTo(fragmentClass: Class<out Fragment>, args: Bundle?, transitionSharedElement: View) {
        goTo(fragmentClass, isRootFragment = false, bundle = args, transitionSharedElement = transitionSharedElement)
    }

    fun backTo(fragmentClass: Class<out Fragment>) {
        // Unlike `goTo`, here `Cancel` and `Finish` are handled before the debounce check, so they
        // are never blocked.
        if (isDestroyed || isFinishing) {
            return
        }

        if (fragmentClass == Cancel::class.java) {
            cancel()
            return
        }

        if (fragmentClass == Finish::class.java) {
            setResult(RESULT_OK)
            finish(isNextTo = true)
            return
        }

        if (isNavigationBlocked()) {
            return
        }

        // With nothing on the back stack, going back closes the activity.
        if (supportFragmentManager.backStackEntryCount <= 0) {
            cancel()
            return
        }

        // The first fragment in the manager's list is taken as the root and is never treated as a
        // back target.
        val rootFragment = supportFragmentManager.fragments.first()

        var stopPopping = false
        // Walks from the top of the stack down and pops entries until it finds one whose fragment
        // has exactly `fragmentClass`, which stays on top. Example: on [A0, B0, C0], `backTo(B)`
        // pops C0 and stops at B0. When nothing matches, every entry is popped. Pops are queued,
        // not run at once.
        for (i in supportFragmentManager.backStackEntryCount - 1 downTo 0) {
            val fragmentName = supportFragmentManager.getBackStackEntryAt(i).name
            val fragmentInBackStack = supportFragmentManager.findFragmentByTag(fragmentName)
            if (fragmentInBackStack != null && fragmentInBackStack.javaClass == fragmentClass && fragmentInBackStack != rootFragment) {
                stopPopping = true
                break
            } else if (fragmentInBackStack == null || !fragmentInBackStack.isStateSaved) {
                supportFragmentManager.popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

        if (stopPopping) {
            return
        }
    }
}
