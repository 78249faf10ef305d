/*
 * Empty marker interface with no methods; DefaultMarker implements it.
 */
package app.idnow.support;

public interface Marker {

}
