package de.valvidex.core.domain.storage;

/**
 * Told by {@link IDnowDataCenter} when new data of the service it registered for arrived.
 */
public interface IDnowDataCenterListener {
    /**
     * Carries no arguments; which service changed follows from the registration.
     */
    void dataCenterNotify();
}
