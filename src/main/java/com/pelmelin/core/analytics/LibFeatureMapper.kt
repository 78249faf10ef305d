/*
 * Turns repository feature flags into the analytics feature map, keyed by flag name.
 */
package com.pelmelin.core.analytics

import com.pelmelin.core.repositories.ReadIDDataRepository
import nl.galtatia.analytics.models.LibFeature

object LibFeatureMapper {
    fun createFeatures(readIDDataRepository: ReadIDDataRepository): Map<String, LibFeature> = buildMap {
        put("new_animations_ab_test", LibFeature(readIDDataRepository.useVideoAnimations().toString()))
        // Null flags are left out; the animation flag is always present.
        readIDDataRepository.useNfcUXRedesign()?.let { put("nfc_ux_redesign", LibFeature(it.toString())) }
        readIDDataRepository.useVulkan()?.let { put("vulkan", LibFeature(it.toString())) }
    }
}
