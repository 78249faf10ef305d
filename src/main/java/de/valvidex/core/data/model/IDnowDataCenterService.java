package de.valvidex.core.data.model;

/**
 * The kinds of data the data center announces to its listeners.
 */
public enum IDnowDataCenterService {
    /**
     * Each listener registers for one of these kinds and is told only about its data.
     */
    IMAGE_SERVICE,
    PLANE_SERVICE,
    NETWORK_SERVICE,
    MESSAGE_SERVICE
}
