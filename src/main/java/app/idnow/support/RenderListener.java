/*
 * Empty interface declaring no methods; implementing it adds no behavior.
 */
package app.idnow.support;

public interface RenderListener {
}
