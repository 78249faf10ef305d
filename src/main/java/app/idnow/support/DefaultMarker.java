/*
 * Empty implementation of Marker with no state or behavior.
 */
package app.idnow.support;

public final class DefaultMarker implements Marker {
}
