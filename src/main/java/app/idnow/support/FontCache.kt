/*
 * Resolves a font type key to a Typeface or a Compose Font, trying a downloaded .otf in the app's
 * files directory first and then a bundled asset under fonts/. fontFileNames, assetFontTypes and
 * downloadedFonts are shared mutable state that callers fill before any lookup or delete.
 */
package app.idnow.support

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontWeight
import de.valvidex.core.IDnowOrchestrator
import java.io.File
import java.util.HashMap

object FontCache {
    val fontFileNames: HashMap<String, String> = hashMapOf()

    var downloadedFonts: List<String> = arrayListOf()

    val assetFontTypes = arrayListOf<String>()

    @JvmStatic
    fun loadTypeface(context: Context, type: String): Typeface? {
        return try {
            // A type with no mapping becomes "/null.otf", so the asset check decides unless a file
            // by that name exists.
            val fontFile = "/${fontFileNames[type]}.otf"
            val font = File(IDnowOrchestrator.getAppContext().filesDir, fontFile)

            when {
                font.exists() ->
                    Typeface.createFromFile(font)

                assetFontTypes.contains(type) ->
                    Typeface.createFromAsset(context.assets, "fonts/$type.otf")

                else ->
                    null
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    fun loadFontFamily(context: Context?, type: String?, style: FontWeight): Font? {
        if (context == null) return null

        return try {
            val fontFile = "/${fontFileNames[type]}.otf"
            val font = File(IDnowOrchestrator.getAppContext().filesDir, fontFile)

            when {
                font.exists() ->
                    Font(font, style)

                assetFontTypes.contains(type) ->
                    Font("fonts/$type.otf", context.assets, style)

                else ->
                    null
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun deleteFontFiles() {
        //Delete all copied (downloaded) fonts files from directory
        try {
            downloadedFonts.forEach {
                val fontFile = "/${fontFileNames[it]}.otf"
                val font = File(IDnowOrchestrator.getAppContext().filesDir, fontFile)

                // Only the files are deleted and the maps are left as they are, so later lookups
                // fall back to assets.
                if (font.exists()) font.delete()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
