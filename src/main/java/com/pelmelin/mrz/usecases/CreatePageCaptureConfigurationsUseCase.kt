/*
 * Turns the page types allowed for a flow into scanner page capture configurations: one main
 * configuration plus a list of alternatives. invoke resolves the page types through
 * PageTypeResolver, converts and logs each one, and passes the ordered list to wrapConfigurations.
 * wrapConfigurations keeps the first entry as the main configuration and sends the rest to
 * createAlternatives, so the resolver's order decides which page is the main one.
 */
package com.pelmelin.mrz.usecases

import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.mrz.utils.PageTypeResolver
import com.pelmelin.mrz.utils.requiresPersonalNumber
import com.pelmelin.mrz.utils.toPageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.AlternativePageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.QRCodeValidation

internal class CreatePageCaptureConfigurationsUseCase {

    /**
     * The main configuration comes from the first resolved page type, and the alternatives come
     * from the remaining ones in the same order.
     */
    class PageCaptureConfigurationSet(
        val mainPageCaptureConfiguration: PageCaptureConfiguration,
        val alternativePageCaptureConfigurations: List<AlternativePageCaptureConfiguration?>
    )

    /**
     * Needs a non-empty list, since first() throws NoSuchElementException when no page type was
     * resolved.
     */
    private fun wrapConfigurations(configs: List<PageCaptureConfiguration>): PageCaptureConfigurationSet {
        return PageCaptureConfigurationSet(
            configs.first(),
            createAlternatives(configs)
        )
    }

    operator fun invoke(
        flow: Flow?,
        internalDocumentTypes: List<InternalDocumentType>,
        initialPageType: PageType?
    ): PageCaptureConfigurationSet {
        val pageTypes =
            PageTypeResolver.resolvePageTypes(flow, internalDocumentTypes, initialPageType)
        LogUtils.i(TAG, "Allowed page types:")
        val pageCaptureConfigurations: MutableList<PageCaptureConfiguration> =
            ArrayList()
        for (pageType in pageTypes) {
            LogUtils.i(TAG, "- allowed: $pageType")
            var pageCaptureConfiguration = pageType.toPageCaptureConfiguration()
            // When the flow requires a personal number, the configuration is rebuilt with the same
            // description, options, metrics, page type and MRZ validator, but with
            // QRCodeValidation.DUTCH_BSN as its QR code validation.
            if (flow.requiresPersonalNumber) {
                pageCaptureConfiguration = PageCaptureConfiguration(pageCaptureConfiguration.description,
                    pageCaptureConfiguration.pageCaptureOptions, pageCaptureConfiguration.pageMetrics,
                    pageCaptureConfiguration.pageType, pageCaptureConfiguration.mrzValidator, QRCodeValidation.DUTCH_BSN)
            }
            pageCaptureConfigurations.add(pageCaptureConfiguration)
        }

        return wrapConfigurations(pageCaptureConfigurations)
    }

    private fun createAlternatives(configs: List<PageCaptureConfiguration>): List<AlternativePageCaptureConfiguration?> {
        // The first configuration is already the main one, so a single-element list gives an empty
        // alternatives list.
        val dropFirst = configs.drop(1)
        val alternatives: MutableList<AlternativePageCaptureConfiguration> =
            ArrayList()
        for (config in dropFirst) {
            var delay: Long = 0
            val configDescription = config.description
            // Matching is by description only. For configs [X, IDENTITY_CARD_FRONT] the result is
            // one alternative that wraps IDENTITY_CARD_FRONT with delay 3000; any other page keeps
            // delay 0.
            if (configDescription == PageCaptureConfiguration.DRIVING_LICENCE_FRONT.description ||
                configDescription == PageCaptureConfiguration.IDENTITY_CARD_FRONT.description ||
                configDescription == PageCaptureConfiguration.IDENTITY_CARD_BACK.description
            ) {
                delay = 3000
            }
            val alternativePageCaptureConfiguration = AlternativePageCaptureConfiguration(config, delay)
            alternatives.add(alternativePageCaptureConfiguration)
        }
        return alternatives
    }

    companion object {
        private const val TAG = "CreatePageCaptureConfigurationsUseCase"
    }
}
