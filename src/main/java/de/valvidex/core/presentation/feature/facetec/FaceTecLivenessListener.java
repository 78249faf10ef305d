package de.valvidex.core.presentation.feature.facetec;

import androidx.annotation.Nullable;

import com.facetec.sdk.FaceTecSessionResult;

/** Receives the face scan of a FaceTec session so it can be sent to the server. */
public interface FaceTecLivenessListener {
    /**
     * FaceTecLivenessProcessor calls this only after a session completed successfully.
     */
    void onFaceTecLivenessResult(@Nullable FaceTecSessionResult sessionResult);
}
