package de.valvidex.core.dto;

/**
 * Marker for payload DTOs carried by {@link IDnowStartStateData}.
 * @see IDnowStartStateData
 */

public interface IDnowDataPayload {

}
