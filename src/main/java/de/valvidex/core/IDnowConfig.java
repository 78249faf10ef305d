package de.valvidex.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.valvidex.core.domain.network.IDnowEndpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one ident. The SDK fills token and routed when an ident starts; custom endpoints,
 * when given, are tried before the built-in hosts for every request and the socket.
 */
@Keep
public class IDnowConfig {

    public String token;
    public boolean routed;
    public String language;
    public boolean loggingEnabled;
    @NonNull
    public List<IDnowEndpoint> customEndpoints = new ArrayList<>();
    public String anonymousId;
    public String transactionToken;
    public String apiKey;

    /**
     * One builder per process, so endpoints set before the host app builds its config apply to it.
     */
    @Keep
    public static class Builder {

        private static Builder instance;

        private List<IDnowEndpoint> customEndpoints = new ArrayList<>();

        /**
         * Synchronized, so two threads cannot each create a builder and lose the endpoints set on
         * the other.
         */
        public static synchronized Builder getInstance() {
            if (instance == null) {
                instance = new Builder();
            }
            return instance;
        }

        public Builder setCustomEndpoints(@NonNull List<IDnowEndpoint> endpoints) {
            // Copied, so the caller may change its list afterwards without affecting the builder.
            this.customEndpoints = new ArrayList<>(endpoints);
            return this;
        }

        public IDnowConfig build() {
            IDnowConfig config = new IDnowConfig();
            config.customEndpoints = new ArrayList<>(customEndpoints);
            return config;
        }
    }
}
