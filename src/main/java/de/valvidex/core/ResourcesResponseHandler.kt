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

/**
 * Handles the resources response; failure and network error are reported with different codes, and
 * an empty or null payload is reported like a failure.
 */
internal class ResourcesResponseHandler(private val orchestrator: IDnowOrchestrator, private val requestTag: String): IDnowRestRequestFramework.DataCallBack<IDnowResources>
{
    override fun onFailed(errorCode: Int) { orchestrator.reportError("E130") }

    override fun onNetworkError() { orchestrator.reportError("E131") }

    override fun onResponse(data: IDnowResources?)
    {
        val r = data as IDnowResources?

        if (r != null && StringUtils.isNotNull(r))
        {
            // In session mode 2 a response without messages ends the flow with an error result
            // instead of retrying, so the retry chain below stops after mode 2.
            if (orchestrator.sessionMode == 2 && r.messages == null)
            {
                val errorResult = IDnowResult(IDnowResult.ResultType.ERROR, "E130")
                InsightsTracker.recordEvent2("IDnow SDK Error - " + errorResult.getStatusCode())
                orchestrator.postResult(null, errorResult)
                return
            }

            if (StringUtils.isNotNull(r.messages))
            {
                val d = IDnowDataStorageManager.getInstance()

                // cache the customizations
                IDnowCustomerConfig.getInstance().importConfigurations(r.customizations!!.stringMap)

                // cache the style
                IDnowStyle.processColors(r.customizations!!.stringMap)

                // cache cancel reasons
                IDnowCancelReasons.storeReasons(r.customizations!!)

                // cache the texts
                IDnowTextData.storeTextData(r.messages!!)

                // facetec license
                FaceTecLicenseData.setFacetecLicense(r.facetecLicense)

                IDnowNfc.setReadidNfc(r.readidNfc)

                // websocket version
                if (r.versions != null)
                    // The cast succeeds only if the value is a String or null; any other type
                    // throws here.
                    d.serverWebsocketVersion = r.versions!!["server.websocket.version"] as String?

                // intro items
                d.cacheIntroDataItems(r.introItemDatas)

                // animation resources
                IDnowAnimationResource.storeAnimationResources(r.animations)

                val amfs = r.fonts
                val afn = FontCache.fontFileNames
                val aft = FontCache.assetFontTypes
                // The five style names are added on every response, so the set must tolerate
                // duplicates.
                aft.add("bold")
                aft.add("regular")
                aft.add("thin")
                aft.add("light")
                aft.add("medium")
                if (!StringUtils.isNullOrEmpty(amfs))
                {
                    FontCache.downloadedFonts = amfs!!
                    // map each downloaded font file to the style named in its file name
                    for (fl in amfs)
                    {
                        // Order matters: a file name containing several style words maps to the
                        // first match, e.g. "bold" wins over "thin".
                        if (fl.contains("bold"))
                            afn["bold"] = fl
                        else if (fl.contains("thin"))
                            afn["thin"] = fl
                        else if (fl.contains("regular"))
                            afn["regular"] = fl
                        else if (fl.contains("light"))
                            afn["light"] = fl
                        else if (fl.contains("medium"))
                            afn["medium"] = fl
                        else
                            afn["default"] = ""
                    }
                }

                // recording activation
                d.setRecording(r.recording)

                // Font downloads take over the continuation through FileDownloadCallback, so the
                // QES flow is started here only when there is nothing to download.
                if (StringUtils.isNullOrEmpty(amfs))
                {
                    // no downloadable fonts, continue directly
                    orchestrator.startQesFlow()
                    return
                }

                // load the fonts
                for (fl in amfs!!)
                {
                    IDnowRestRequestFramework.getFont(
                        orchestrator.transactionNumber, fl,
                        FileDownloadCallback(orchestrator, fl, amfs)
                    )
                }
            }
            else
            {
                // no texts received, load the resources again
                if (orchestrator.sessionMode == 0)
                {
                    // Retry ladder: mode 0 reloads with mode 1, any other mode reloads with mode
                    // 2.
                    IDnowOrchestrator.loadResources(orchestrator, 1, requestTag)
                    return
                }

                IDnowOrchestrator.loadResources(orchestrator, 2, requestTag)
            }
        }
        else
        {
            orchestrator.reportError("E130")
        }
    }
}
