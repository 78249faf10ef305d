/*
 * Handles the resources response for a session. A usable response is passed on to the storage
 * classes: customizations, style, cancel reasons, texts, the FaceTec license, the NFC setting, the
 * websocket version, intro items, animations and the recording flag. The handler then either
 * starts the QES flow directly or starts one font download per listed font. A response without
 * texts triggers another resource request, and failures, network errors or a missing body are
 * reported to the orchestrator as error codes. The only state the handler keeps is the
 * orchestrator and the request tag it passes on when retrying.
 */
package de.valvidex.core

import de.valvidex.core.data.dto.api.IDnowResources
import de.valvidex.core.data.model.FaceTecLicenseData
import de.valvidex.core.domain.network.IDnowRestRequestFramework
import de.valvidex.core.domain.storage.IDnowAnimationResource
import de.valvidex.core.domain.storage.IDnowCancelReasons
import de.valvidex.core.domain.storage.IDnowCustomerConfig
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.domain.storage.IDnowStyle
import de.valvidex.core.domain.storage.IDnowTextData
import de.valvidex.core.presentation.feature.nfc.IDnowNfc
import app.ident.ui.FileDownloadCallback
import app.idnow.support.FontCache
import app.idnow.support.InsightsTracker
import app.idnow.support.StringUtils

internal class ResourcesResponseHandler(private val orchestrator: IDnowOrchestrator, private val requestTag: String): IDnowRestRequestFramework.DataCallBack<IDnowResources>
{
    /**
     * Failed and null responses both report "E130", while a network error reports "E131".
     */
    override fun onFailed(errorCode: Int) { orchestrator.reportError("E130") }

    override fun onNetworkError() { orchestrator.reportError("E131") }

    override fun onResponse(data: IDnowResources?)
    {
        if (data != null && StringUtils.isNotNull(data))
        {
            // In session mode 2 a response without messages is not retried: an error result is
            // tracked and posted instead. In the retry branch below, mode 0 retries with 1 and
            // every other mode retries with 2.
            if (orchestrator.sessionMode == 2 && data.messages == null)
            {
                val errorResult = IDnowResult(IDnowResult.ResultType.ERROR, "E130")
                InsightsTracker.recordEvent2("IDnow SDK Error - " + errorResult.getStatusCode())
                orchestrator.postResult(null, errorResult)
                return
            }

            if (StringUtils.isNotNull(data.messages))
            {
                val storage = IDnowDataStorageManager.getInstance()

                // cache the customizations
                IDnowCustomerConfig.getInstance().importConfigurations(data.customizations!!.stringMap)

                // cache the style
                IDnowStyle.processColors(data.customizations!!.stringMap)

                // cache cancel reasons
                IDnowCancelReasons.storeReasons(data.customizations!!)

                // cache the texts
                IDnowTextData.storeTextData(data.messages!!)

                // facetec license
                FaceTecLicenseData.setFacetecLicense(data.facetecLicense)

                IDnowNfc.setReadidNfc(data.readidNfc)

                // websocket version
                if (data.versions != null)
                    // Only the "server.websocket.version" entry is read, and the cast accepts a
                    // missing entry as null.
                    storage.serverWebsocketVersion = data.versions!!["server.websocket.version"] as String?

                // intro items
                storage.cacheIntroDataItems(data.introItemDatas)

                // animation resources
                IDnowAnimationResource.storeAnimationResources(data.animations)

                // The five style names are added to FontCache's shared type collection before any
                // font file is matched.
                val fonts = data.fonts
                val fontFileNames = FontCache.fontFileNames
                val fontTypes = FontCache.assetFontTypes
                fontTypes.add("bold")
                fontTypes.add("regular")
                fontTypes.add("thin")
                fontTypes.add("light")
                fontTypes.add("medium")
                if (!StringUtils.isNullOrEmpty(fonts))
                {
                    FontCache.downloadedFonts = fonts!!
                    // map each downloaded font file to the style named in its file name
                    for (fontFile in fonts)
                    {
                        // The order of these checks decides the style, so a name such as
                        // "lightbold.ttf" maps to "bold". Matching is case-sensitive, so "Bold"
                        // matches nothing and sets the "default" entry to an empty string. A later
                        // file with the same style replaces an earlier one.
                        if (fontFile.contains("bold"))
                            fontFileNames["bold"] = fontFile
                        else if (fontFile.contains("thin"))
                            fontFileNames["thin"] = fontFile
                        else if (fontFile.contains("regular"))
                            fontFileNames["regular"] = fontFile
                        else if (fontFile.contains("light"))
                            fontFileNames["light"] = fontFile
                        else if (fontFile.contains("medium"))
                            fontFileNames["medium"] = fontFile
                        else
                            fontFileNames["default"] = ""
                    }
                }

                // recording activation
                storage.setRecording(data.recording)

                // Fonts are stored and mapped before this point. The QES flow starts here only
                // when the list is null or empty, and this handler does not start it otherwise.
                if (StringUtils.isNullOrEmpty(fonts))
                {
                    // no downloadable fonts, continue directly
                    orchestrator.startQesFlow()
                    return
                }

                // load the fonts
                for (fontFile in fonts!!)
                {
                    // Each download gets its own FileDownloadCallback, which carries the
                    // orchestrator, the file name and the full font list.
                    IDnowRestRequestFramework.getFont(
                        orchestrator.transactionNumber, fontFile,
                        FileDownloadCallback(orchestrator, fontFile, fonts)
                    )
                }
            }
            else
            {
                // no texts received, load the resources again
                if (orchestrator.sessionMode == 0)
                {
                    // The same request tag is reused, and only the mode argument differs between
                    // the two retries.
                    IDnowOrchestrator.loadResources(orchestrator, 1, requestTag)
                    return
                }

                IDnowOrchestrator.loadResources(orchestrator, 2, requestTag)
            }
        }
        else
        {
            // Null data, or data that fails StringUtils.isNotNull, is treated like a failed
            // request.
            orchestrator.reportError("E130")
        }
    }
}
