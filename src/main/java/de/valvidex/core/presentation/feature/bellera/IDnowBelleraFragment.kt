/*
 * Hosts a third-party selfie liveness video capture inside a host Fragment and hands the recorded
 * result back to the surrounding flow. On creation it writes the host's colors and downloaded
 * fonts into the SDK's global theme values, then builds a view model from customer config and
 * stored data and returns the SDK's view. A coroutine tied to the view lifecycle listens to camera
 * events: readiness hides the loading screen and starts recording, and the end of recording stores
 * metadata and file path before telling the activity to move on. Companion helpers are how other
 * code shows, hides or finds this fragment.
 */
package de.valvidex.core.presentation.feature.bellera

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.bellera.sdk.core.model.AcquisitionPreset
import com.bellera.sdk.core.model.IadConfig
import com.bellera.sdk.core.model.LowerQualityThan
import com.bellera.sdk.core.model.RecordingConfig
import com.bellera.sdk.core.model.VideoQuality
import com.bellera.sdk.core.model.VideoQualitySelector
import com.bellera.sdk.core.model.CameraEvent
import com.bellera.sdk.ui.domain.BelleraViewModel
import com.bellera.sdk.ui.legacy.getBelleraView
import com.bellera.sdk.ui.model.UiConfig
import com.bellera.sdk.ui.model.UiSessionConfig
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_background
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_onBackground
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_onPrimary
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_onPrimaryContainer
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_onSurface
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_onSurfaceVariant
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_primary
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_primaryContainer
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_scrim
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_secondary
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_surface
import com.bellera.sdk.ui.ui.theme.bellera_theme_color_light_surfaceVariant
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_compact_bodyMedium
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_compact_bodySmall
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_compact_headlineMedium
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_compact_labelMedium
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_compact_titleSmall
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_expanded_bodyMedium
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_expanded_bodySmall
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_expanded_headlineMedium
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_expanded_labelMedium
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_expanded_titleSmall
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_medium_bodyMedium
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_medium_bodySmall
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_medium_headlineMedium
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_medium_labelMedium
import com.bellera.sdk.ui.ui.theme.bellera_theme_type_medium_titleSmall

import de.valvidex.ai.websocket.SessionState
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.domain.storage.IDnowCustomerConfig
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.domain.storage.IDnowStyle
import de.valvidex.core.presentation.base.IDnowBaseActivity
import de.valvidex.core.presentation.base.IDnowFragmentManager
import de.valvidex.core.presentation.feature.IDnowActivityCallback
import de.valvidex.core.util.IDnowCommonUtils

import kotlinx.coroutines.launch

import app.idnow.support.InsightsTracker
import app.idnow.support.FontCache

class IDnowBelleraFragment : Fragment() {


    /**
     * Set only when the hosting context implements the callback interface; otherwise it stays null
     * and every ?. call below silently does nothing, so no loading-screen or flow events reach the
     * activity.
     */
    private var activityCallback: IDnowActivityCallback? = null

    //region Vars
    private val belleraViewModel: BelleraViewModel by lazy {
        // Built lazily on first access, which happens in onCreateView, so requireContext() is
        // valid here. Touching the property before the fragment is attached would throw. The
        // ViewModelProvider scopes the instance to this fragment, so the factory only runs if no
        // BelleraViewModel is already held.
        val recordingConfig = RecordingConfig(
            IDnowCustomerConfig.getInstance().belleraRecordingDuration,
            VideoQualitySelector(
                getRequiredVideoQuality(),
                LowerQualityThan(VideoQuality.HD)
            ),
            true
        )
        // The last argument is the customer's button corner radius converted from dp to pixels;
        // toInt() truncates first, so a radius of 8.7 becomes 8 dp before conversion. The language
        // comes from the orchestrator's global config.
        val uiConfig = UiConfig(
            false,
            IDnowOrchestrator.config.language,
            false,
            false,
            true,
            IDnowCommonUtils.dpToPx(
                requireContext(),
                IDnowCustomerConfig.getInstance().borderButtonRadius.toInt()
            ).toFloat()
        )
        // Wraps whatever IAD value the storage singleton currently holds, read once when the view
        // model is first built.
        val iadConfig = IadConfig(IDnowDataStorageManager.getInstance().belleraIAD)
        // Combines the selfie preset with the recording, IAD and UI settings above into the
        // factory the provider calls.
        val factory = BelleraViewModel.Factory.create(
            AcquisitionPreset.SelfieSubstantial,
            UiSessionConfig(recordingConfig, iadConfig, uiConfig)
        )
        ViewModelProvider(this, factory).get(BelleraViewModel::class.java)
    }
    //endregion


    //region Override
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IDnowActivityCallback) {
            this.activityCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens a timed insight event closed in onDestroy, so it measures the fragment's whole
        // life, not just the time its view is visible.
        InsightsTracker.startEvent("TS_Bellera_Liveness")
        // Both theme steps write the SDK's shared top-level theme values. They must run before
        // onCreateView builds the view through getBelleraView. They change these values
        // process-wide, not just for this fragment.
        setColorCustomizations()
        customizeBelleraTypography()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Collection runs only while the view is at least STARTED: it is cancelled on stop and
        // restarted from a fresh collect on the next start, and the whole job ends with the view
        // lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                belleraViewModel.cameraEvents.collect { cameraEvent ->
                    when (cameraEvent) {
                        is CameraEvent.CameraReady -> {
                            // Recording starts as soon as the camera reports ready, with no user
                            // step in between, and the loading overlay is dropped at the same
                            // moment.
                            activityCallback?.hideLoadingScreen()
                            belleraViewModel.startVideoCapture(requireContext())
                        }

                        is CameraEvent.VideoRecordEnded -> {
                            // Metadata and video path are saved to the storage singleton before
                            // the activity is told to continue, so the next step can read them;
                            // swapping the order could let it run before the data exists.
                            IDnowDataStorageManager.getInstance().apply {
                                setBelleraMetadata(cameraEvent.response.metadata)
                                setBelleraVideoPath(cameraEvent.response.videoFilePath)
                            }
                            activityCallback?.continueInstructionScreenButton(SessionState.BELLERA_LIVENESS)
                        }

                        else -> {}
                    }
                }
            }
        }
        // First real access to belleraViewModel, which runs the lazy factory; the returned view is
        // built by the SDK from the theme values set in onCreate.
        return getBelleraView(requireContext(), belleraViewModel)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the event opened in onCreate under the same name.
        InsightsTracker.endEvent("TS_Bellera_Liveness")
    }
    //endregion

    //region Private Methods
    private fun setColorCustomizations() {
        // Secondary and primaryContainer reuse the host PRIMARY color, so the SDK shows one accent
        // in all three slots.
        bellera_theme_color_light_primary = Color(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY))
        bellera_theme_color_light_onPrimary = Color(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE))
        bellera_theme_color_light_secondary = Color(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY))
        bellera_theme_color_light_primaryContainer = Color(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY))
        bellera_theme_color_light_onPrimaryContainer = Color(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2))
        // Background, surface and scrim use one fixed ARGB literal rather than a style color, so
        // they do not follow host style changes.
        bellera_theme_color_light_background = Color(0xF2777777)
        bellera_theme_color_light_onBackground = Color(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE))
        bellera_theme_color_light_onSurface = Color(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE))
        bellera_theme_color_light_surfaceVariant = Color(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2))
        bellera_theme_color_light_onSurfaceVariant = Color(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT))
        bellera_theme_color_light_surface = Color(0xF2777777)
        bellera_theme_color_light_scrim = Color(0xF2777777)
    }

    /**
     * Always returns a one-element list. A configured name that does not exactly match a
     * VideoQuality constant, or a null setting, makes valueOf throw, and the catch returns
     * listOf(HD); for example a name that differs from every constant only in case also ends up as
     * HD.
     */
    private fun getRequiredVideoQuality(): List<VideoQuality> {
        return try {
            listOf(VideoQuality.valueOf(IDnowCustomerConfig.getInstance().belleraRecordingQuality ?: ""))
        } catch (e: Exception) {
            listOf(VideoQuality.HD)
        }
    }


    /**
     * Reads requireContext(), so it must run after onAttach; onCreate meets this.
     */
    private fun customizeBelleraTypography() {
        val context = requireContext()
        // Loads four weights by name; any that fail to load come back null and are dropped below,
        // so a family with only bold and regular is still used.
        val fonts = listOf(
            FontCache.loadFontFamily(context, "light", FontWeight.Light),
            FontCache.loadFontFamily(context, "medium", FontWeight.Medium),
            FontCache.loadFontFamily(context, "bold", FontWeight.Bold),
            FontCache.loadFontFamily(context, "regular", FontWeight.Normal)
        )
        // no custom fonts loaded: keep the SDK's default typography
        val nanumFont = if (FontCache.downloadedFonts.isEmpty()) null else fonts.filterNotNull().takeIf { it.isNotEmpty() }?.let { FontFamily(it) }

        // Runs only if fonts were downloaded and at least one weight loaded; otherwise every
        // typography value below keeps its previous setting.
        nanumFont?.let { fontFamily ->
            // compact
            bellera_theme_type_compact_headlineMedium =
                TextStyle(fontWeight = FontWeight.Bold, fontSize = 24.sp, fontFamily = fontFamily)
            bellera_theme_type_compact_titleSmall =
                TextStyle(fontWeight = FontWeight.Bold, fontSize = 18.sp, fontFamily = fontFamily)
            bellera_theme_type_compact_bodySmall =
                TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp, fontFamily = fontFamily)
            bellera_theme_type_compact_bodyMedium =
                TextStyle(fontWeight = FontWeight.Normal, fontSize = 16.sp, fontFamily = fontFamily)
            bellera_theme_type_compact_labelMedium =
                TextStyle(fontWeight = FontWeight.Medium, fontSize = 14.sp, fontFamily = fontFamily)

            // medium
            bellera_theme_type_medium_headlineMedium =
                TextStyle(fontWeight = FontWeight.Bold, fontSize = 18.sp, fontFamily = fontFamily)
            // Medium titleSmall is set to 11 sp, below the 18 sp compact and 24 sp expanded
            // values.
            bellera_theme_type_medium_titleSmall =
                TextStyle(fontWeight = FontWeight.Bold, fontSize = 11.sp, fontFamily = fontFamily)
            bellera_theme_type_medium_bodySmall =
                TextStyle(fontWeight = FontWeight.Normal, fontSize = 18.sp, fontFamily = fontFamily)
            bellera_theme_type_medium_bodyMedium =
                TextStyle(fontWeight = FontWeight.Normal, fontSize = 20.sp, fontFamily = fontFamily)
            bellera_theme_type_medium_labelMedium =
                TextStyle(fontWeight = FontWeight.Medium, fontSize = 16.sp, fontFamily = fontFamily)

            // expanded
            bellera_theme_type_expanded_headlineMedium =
                TextStyle(fontWeight = FontWeight.Bold, fontSize = 32.sp, fontFamily = fontFamily)
            bellera_theme_type_expanded_titleSmall =
                TextStyle(fontWeight = FontWeight.Bold, fontSize = 24.sp, fontFamily = fontFamily)
            bellera_theme_type_expanded_bodySmall =
                TextStyle(fontWeight = FontWeight.Normal, fontSize = 22.sp, fontFamily = fontFamily)
            // In the expanded group bodySmall and bodyMedium share 22 sp, so the two styles differ
            // there only by role.
            bellera_theme_type_expanded_bodyMedium =
                TextStyle(fontWeight = FontWeight.Normal, fontSize = 22.sp, fontFamily = fontFamily)
            bellera_theme_type_expanded_labelMedium =
                TextStyle(fontWeight = FontWeight.Medium, fontSize = 18.sp, fontFamily = fontFamily)
        }
    }
    //endregion

    // region companion object - these methods are the API to talk to this class
    companion object {
        fun findMe(activity: IDnowBaseActivity): IDnowBelleraFragment {
            // The cast throws when no IDnowBelleraFragment is found, so call this only while the
            // fragment is known to be shown.
            return IDnowFragmentManager.findFragment(activity, IDnowBelleraFragment::class.java) as IDnowBelleraFragment
        }

        /**
         * Passes an empty Bundle, so the fragment gets no arguments; everything it needs comes
         * from global config and storage singletons.
         */
        fun showMe(activity: IDnowBaseActivity) {
            IDnowFragmentManager.showFragment(activity, IDnowBelleraFragment::class.java, Bundle())
        }

        /**
         * Hides the fragment through the shared fragment manager; onDestroy, and with it the end
         * of the insight event, runs only if the manager actually destroys it.
         */
        fun hideMe(activity: IDnowBaseActivity) {
            IDnowFragmentManager.hideFragment(activity, IDnowBelleraFragment::class.java)
        }
    }
    //endregion
}
