package de.valvidex.core.data.dto.socket;

/**
 * Marker for payload DTOs carried by {@link IDnowStartStateData}.
 * @see IDnowStartStateData
 */

public interface IDnowDataPayload {

}
