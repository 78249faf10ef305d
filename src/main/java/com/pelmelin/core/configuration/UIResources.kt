/*
 * Holds optional overrides for colors, booleans and images, each keyed by an enum constant, and
 * falls back to the Android resource whose id that constant carries. Each setter stores a value or
 * removes the entry, and returns the same instance so calls can be chained. Each getter checks the
 * override map first and resolves the resource only when no entry exists, using either a passed
 * Context or the Compose LocalContext. Images are kept as PNG bytes and decoded again on every
 * read.
 */
package com.pelmelin.core.configuration

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.pelmelin.core.R
import com.pelmelin.core.interfaces.UIViewOverrides
import com.pelmelin.core.utils.LogUtils
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.util.EnumMap

/**
 * Instances are Java-serializable, so the three EnumMaps travel with the object.
 */
@Keep
class UIResources : Serializable {

    /**
     * Being transient, this field is not written during serialization and is null after an
     * instance is deserialized; the JvmName annotations give Java callers getUIViewOverrides and
     * setUIViewOverrides.
     */
    @Transient
    @get:JvmName("getUIViewOverrides")
    @set:JvmName("setUIViewOverrides")
    var uiViewOverrides: UIViewOverrides? = null

    /**
     * A missing key means "use the resource default", so the map only ever holds explicit
     * overrides.
     */
    private val colors = EnumMap<ReadIDColor, Int>(ReadIDColor::class.java)
    private val booleans = EnumMap<ReadIDBoolean, Boolean>(ReadIDBoolean::class.java)
    /**
     * Images are stored as encoded byte arrays rather than Bitmap objects, which keeps this map
     * writable by Java serialization along with the rest of the class.
     */
    private val images = EnumMap<ReadIDImage, ByteArray>(ReadIDImage::class.java)

    /**
     * An override wins over the drawable resource; the bytes are decoded into a fresh Bitmap on
     * each call.
     */
    fun applyImage(imageView: ImageView, readIDImage: ReadIDImage) {
        images[readIDImage]?.let { byteArray ->
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size))
            // This returns from applyImage itself, not just from the lambda, so the fallback
            // resource below is skipped once an override has been applied.
            return
        }

        // Reached only when no image bytes are stored for this key.
        imageView.setImageResource(readIDImage.id)
    }

    /**
     * LocalContext.current is read only when there is no override, so the result follows the
     * current composition's resources.
     */
    @Composable
    fun get(readIDColor: ReadIDColor): Color = colors[readIDColor]
        ?.let { Color(it) }
        ?: Color(ContextCompat.getColor(LocalContext.current, readIDColor.id))

    // ReadIDColor
    operator fun get(context: Context, key: ReadIDColor): Int = colors[key] ?: ContextCompat.getColor(
        context,
        key.id
    )

    /**
     * Passing null clears the override. For example, set(TEXT_COLOR, 0xFF000000.toInt()) makes get
     * return that ARGB int, and a later set(TEXT_COLOR, null) brings back
     * R.color.readid_text_color.
     */
    fun set(readIDColor: ReadIDColor, value: Int?): UIResources {
        // The assignment inside let yields Unit, which is not null, so remove runs only when value
        // itself is null.
        value?.let { colors[readIDColor] = it } ?: colors.remove(readIDColor)
        return this
    }

    // ReadIDBoolean
    operator fun get(context: Context, key: ReadIDBoolean): Boolean =
        booleans[key] ?: context.resources.getBoolean(key.id)

    /**
     * Works like the color setter: null removes the entry, so the bool resource applies again.
     */
    fun set(readIDBoolean: ReadIDBoolean, value: Boolean?): UIResources {
        value?.let { booleans[readIDBoolean] = it } ?: booleans.remove(readIDBoolean)
        return this
    }

    /**
     * The Compose counterpart of the Context-based boolean getter, with the same lookup order.
     */
    @Composable
    fun get(readIDBoolean: ReadIDBoolean): Boolean =
        booleans[readIDBoolean] ?: LocalContext.current.resources.getBoolean(readIDBoolean.id)

    // ReadIDImage
    @Keep
    fun get(context: Context, readIDImage: ReadIDImage): Bitmap =
        images[readIDImage]
            ?.let { byteArray -> BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)!! }
            ?: BitmapFactory.decodeResource(context.resources, readIDImage.id)!!

    /**
     * The bitmap is encoded once, here; each get or applyImage decodes these bytes again.
     */
    fun set(readIDImage: ReadIDImage, bitmap: Bitmap?): UIResources {
        bitmap?.let {
            // The quality argument 0 has no effect, because PNG encoding is lossless.
            ByteArrayOutputStream().let { byteArrayOutputStream ->
                if (it.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream)) {
                    images[readIDImage] = byteArrayOutputStream.toByteArray()
                } else {
                    // If compression fails, the map is left unchanged, so any earlier override for
                    // this key stays in use.
                    LogUtils.w(
                        UIResources::class.java.simpleName,
                        "Unable to set ReadIDImage.$readIDImage! Falling back to default or last set image.",
                    )
                    // This early return skips the removal below, so a failed compress never clears
                    // an existing entry.
                    return this
                }
            }
        }
        // The entry is removed only when bitmap is null; a successfully encoded bitmap has already
        // been stored above.
        bitmap ?: images.remove(readIDImage)
        return this
    }

    /**
     * Each constant's id is a bool resource, read through resources.getBoolean when no override is
     * set.
     */
    @Keep
    enum class ReadIDBoolean(internal val id: Int) {
        BUTTON_ALL_CAPS(R.bool.readid_button_all_caps),
        OS_WINDOW_LIGHT_STATUS_BAR(R.bool.readid_os_window_light_status_bar),
        OS_WINDOW_LIGHT_NAVIGATION_BAR(R.bool.readid_os_window_light_navigation_bar),
    }

    /**
     * Each constant's id is a color resource, resolved with ContextCompat.getColor when no
     * override is set.
     */
    @Keep
    enum class ReadIDColor(internal val id: Int) {
        HEADER_COLOR(R.color.readid_header_color),
        BACKGROUND_COLOR(R.color.readid_background_color),
        TITLE_COLOR(R.color.readid_title_color),
        TEXT_COLOR(R.color.readid_text_color),
        PLACEHOLDER_TEXT_COLOR(R.color.readid_placeholder_text_color),
        MICROCOPY_TEXT_COLOR(R.color.readid_microcopy_text_color),
        SECTION_HEADER_TEXT_COLOR(R.color.readid_section_header_text_color),
        /**
         * This constant points at the same resource as BACKGROUND_COLOR. Without overrides the two
         * resolve to the same color, but each can be overridden on its own.
         */
        @Keep
        SECTION_HEADER_BACKGROUND_COLOR(R.color.readid_background_color),
        INPUT_FIELD_BORDER_COLOR(R.color.readid_input_field_border_color),
        LOADING_COLOR(R.color.readid_loading_color),
        CAROUSEL_INDICATOR_SELECTED_COLOR(R.color.readid_carousel_indicator_selected_color),
        CAROUSEL_INDICATOR_COLOR(R.color.readid_carousel_indicator_color),
        PRIMARY_BUTTON_COLOR(R.color.readid_primary_button_color),
        PRIMARY_BUTTON_PRESSED_COLOR(R.color.readid_primary_button_pressed_color),
        PRIMARY_BUTTON_DISABLED_COLOR(R.color.readid_primary_button_disabled_color),
        PRIMARY_BUTTON_TEXT_COLOR(R.color.readid_primary_button_text_color),
        PRIMARY_BUTTON_PRESSED_TEXT_COLOR(R.color.readid_primary_button_pressed_text_color),
        PRIMARY_BUTTON_DISABLED_TEXT_COLOR(R.color.readid_primary_button_disabled_text_color),
        PRIMARY_BUTTON_BORDER_COLOR(R.color.readid_primary_button_border_color),
        PRIMARY_BUTTON_PRESSED_BORDER_COLOR(R.color.readid_primary_button_pressed_border_color),
        PRIMARY_BUTTON_DISABLED_BORDER_COLOR(R.color.readid_primary_button_disabled_border_color),
        SECONDARY_BUTTON_COLOR(R.color.readid_secondary_button_color),
        SECONDARY_BUTTON_PRESSED_COLOR(R.color.readid_secondary_button_pressed_color),
        SECONDARY_BUTTON_DISABLED_COLOR(R.color.readid_secondary_button_disabled_color),
        SECONDARY_BUTTON_TEXT_COLOR(R.color.readid_secondary_button_text_color),
        SECONDARY_BUTTON_PRESSED_TEXT_COLOR(R.color.readid_secondary_button_pressed_text_color),
        SECONDARY_BUTTON_DISABLED_TEXT_COLOR(R.color.readid_secondary_button_disabled_text_color),
        SECONDARY_BUTTON_BORDER_COLOR(R.color.readid_secondary_button_border_color),
        SECONDARY_BUTTON_PRESSED_BORDER_COLOR(R.color.readid_secondary_button_pressed_border_color),
        SECONDARY_BUTTON_DISABLED_BORDER_COLOR(R.color.readid_secondary_button_disabled_border_color),
        VIZ_WIREFRAME_COLOR(R.color.readid_viz_wireframe_color),
        STATUS_TEXT_COLOR(R.color.readid_status_text_color),
        STATUS_BACKGROUND_COLOR(R.color.readid_status_background_color),
        ICON_BUTTON_COLOR(R.color.readid_icon_button_color),
        ICON_BUTTON_PRESSED_COLOR(R.color.readid_icon_button_pressed_color),
        ICON_BUTTON_DISABLED_COLOR(R.color.readid_icon_button_disabled_color),
        ANIMATION_BACKGROUND_COLOR(R.color.readid_animation_background_color),
        REPLAY_BUTTON_COLOR(R.color.readid_replay_button_color),
        REPLAY_BUTTON_BACKGROUND_COLOR(R.color.readid_replay_button_background_color),
        DIALOG_BUTTON_TEXT_COLOR(R.color.readid_dialog_button_text_color),
        DIALOG_TEXT_COLOR(R.color.readid_dialog_text_color),
        DIALOG_BACKGROUND_COLOR(R.color.readid_dialog_background_color),
        CLOSE_BUTTON_COLOR(R.color.readid_close_button_color),
        CLOSE_BUTTON_PRESSED_COLOR(R.color.readid_close_button_pressed_color),
        TAB_TEXT_COLOR(R.color.readid_tab_text_color),
        TAB_SELECTED_TEXT_COLOR(R.color.readid_tab_selected_text_color),
        TAB_SELECTED_COLOR(R.color.readid_tab_selected_color),
        TAB_BACKGROUND_COLOR(R.color.readid_tab_background_color),
        TAB_DIVIDER_COLOR(R.color.readid_tab_divider_color),
        ROW_BACKGROUND_COLOR(R.color.readid_row_background_color),
        ROW_SEPARATOR_COLOR(R.color.readid_row_separator_color),
        ROW_LABEL_TEXT_COLOR(R.color.readid_row_label_text_color),
        SUCCESS_COLOR(R.color.readid_success_color),
        ERROR_COLOR(R.color.readid_error_color),
        WARNING_COLOR(R.color.readid_warning_color),
        OS_STATUS_BAR_COLOR(R.color.readid_os_status_bar_color),
        OS_NAVIGATION_BAR_COLOR(R.color.readid_os_navigation_bar_color),
        OS_NAVIGATION_BAR_DIVIDER_COLOR(R.color.readid_os_navigation_bar_divider_color),
        NFC_TOUCH_POINT_COLOR(R.color.readid_nfc_touch_point_color),
        PASSPORT_COLOR(R.color.readid_passport_color),
        PASSPORT_SYMBOL_COLOR(R.color.readid_passport_symbol_color),
        PASSPORT_INNER_PAGE_COLOR(R.color.readid_passport_inner_page_color),
        PASSPORT_INNER_PAGE_CONTENT_COLOR(R.color.readid_passport_inner_page_content_color),
    }

    /**
     * The id is a drawable resource, used by both decodeResource and setImageResource when no
     * bytes are stored.
     */
    @Keep
    enum class ReadIDImage(internal val id: Int) {
        HEADER_IMAGE(R.drawable.readid_header_image),
    }
}
