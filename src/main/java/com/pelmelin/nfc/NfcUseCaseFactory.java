/*
 * Singleton that builds a fresh use-case object on every call, so callers never share instances;
 * only the MRTD reader receives the application context.
 */
package com.pelmelin.nfc;

import com.pelmelin.core.ServiceLocator;
import com.pelmelin.nfc.usecases.ImageLoader;
import com.pelmelin.nfc.usecases.MrtdReadUseCase;
import com.pelmelin.nfc.usecases.ReadDocumentUseCase;

public final class NfcUseCaseFactory {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    public static final NfcUseCaseFactory INSTANCE = new NfcUseCaseFactory();

    private NfcUseCaseFactory() {
    }

    public final MrtdReadUseCase provideReadNfcUseCase() {
        // The context is read from ServiceLocator at call time, not when the factory is created.
        return new MrtdReadUseCase(ServiceLocator.INSTANCE.getApplicationContext());
    }

    public final ImageLoader provideSkipNfcUseCase() {
        return new ImageLoader();
    }

    public final ReadDocumentUseCase provideCarouselUseCase() {
        return new ReadDocumentUseCase();
    }
}
