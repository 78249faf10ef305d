/*
 * Builds the document-capture module's use cases and builders, returning a new object on every
 * call. Seven factories take no arguments; the other three pull repositories from the shared
 * service locator at call time, so they use whatever the locator holds when invoked.
 */
package com.pelmelin.mrz;

import com.pelmelin.core.ServiceLocator;
import com.pelmelin.mrz.usecases.CnisResultBuilder;
import com.pelmelin.mrz.usecases.CaptureConfigurationMapper;
import com.pelmelin.mrz.usecases.CreatePageCaptureConfigurationsUseCase;
import com.pelmelin.mrz.usecases.DocumentTypeSectionsUseCase;
import com.pelmelin.mrz.usecases.EdlResultBuilder;
import com.pelmelin.mrz.usecases.LastPageHandler;
import com.pelmelin.mrz.usecases.MrzDateValidator;
import com.pelmelin.mrz.usecases.TravelDocumentResultPageBuilder;
import com.pelmelin.mrz.usecases.VizNavigationUseCase;
import com.pelmelin.mrz.usecases.VizResultPageItemsUseCase;

public final class UseCaseFactory {

    /**
     * Single shared instance; every factory method is static and the class has no other fields, so
     * it carries no state.
     */
    public static final UseCaseFactory instance = new UseCaseFactory();

    private UseCaseFactory() {
    }

    public static CnisResultBuilder createCnisResultBuilder() {
        return new CnisResultBuilder();
    }

    public static EdlResultBuilder createEdlResultBuilder() {
        return new EdlResultBuilder();
    }

    public static TravelDocumentResultPageBuilder createTravelDocumentResultPageBuilder() {
        return new TravelDocumentResultPageBuilder();
    }

    /**
     * Returns a new result-page items use case backed by the locator's data repository.
     */
    public static VizResultPageItemsUseCase createReadIDDataUseCase() {
        return new VizResultPageItemsUseCase(ServiceLocator.INSTANCE.getReadIDDataRepository());
    }

    public static CaptureConfigurationMapper createCaptureConfigurationMapper() {
        return new CaptureConfigurationMapper();
    }

    public static DocumentTypeSectionsUseCase createDocumentTypeSectionsUseCase() {
        return new DocumentTypeSectionsUseCase();
    }

    public static CreatePageCaptureConfigurationsUseCase createPageCaptureConfigurationsUseCase() {
        return new CreatePageCaptureConfigurationsUseCase();
    }

    /**
     * Wires the navigation use case from four locator repositories, passed as data, fragment
     * class, instructions and session in the order its constructor takes them.
     */
    public static VizNavigationUseCase createSessionUseCase() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        return new VizNavigationUseCase(serviceLocator.getReadIDDataRepository(), serviceLocator.getFragmentClassRepository(), serviceLocator.getInstructionsRepository(), serviceLocator.getSessionRepository());
    }

    /**
     * The last-page handler receives only the locator's data repository.
     */
    public static LastPageHandler createLastPageHandler() {
        return new LastPageHandler(ServiceLocator.INSTANCE.getReadIDDataRepository());
    }

    public static MrzDateValidator createMrzDateValidator() {
        return new MrzDateValidator();
    }
}
