package de.valvidex.core.domain.network;

/**
 * Told when the device gets or loses its network connection.
 */
public interface OnNetworkChanged {
    /**
     * No arguments are passed; each callback only signals the change.
     */
    void onNetworkAvailable();

    void onNetworkLost();
}
