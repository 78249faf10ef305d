package app.ident.ui;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.api.IDnowStartResponse;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

/**
 * Handles the start reply: its session key becomes the transaction number under which the
 * resources, fonts and socket session are requested; its mobile number is the one the signing and
 * one-time password steps start with.
 */
public final class StartSessionCallback implements IDnowRestRequestFramework.DataCallBack<IDnowStartResponse> {

    private final IDnowOrchestrator orchestrator;

    public StartSessionCallback(IDnowOrchestrator orchestrator) {
        this.orchestrator = orchestrator;
    }

    @Override
    public void onResponse(IDnowStartResponse response) {
        // A missing or empty session key ends the flow with E151, the same code as an unexpected
        // HTTP status.
        if (response == null || response.getSessionKey() == null || response.getSessionKey().isEmpty()) {
            orchestrator.reportError("E151");
            return;
        }
        // Stored before loadResources so that the requests it starts find the transaction number.
        orchestrator.transactionNumber = response.getSessionKey();
        // The mobile number is stored as given, even when null.
        IDnowDataStorageManager.getInstance().setQesInitialMobile(response.getMobile());
        IDnowOrchestrator.loadResources(orchestrator, 0, response.getSessionKey());
    }

    @Override
    public void onFailed(int code) {
        // Like the client-info call: an unknown or expired code, otherwise no session.
        switch (code) {
            case 404:
                orchestrator.reportError("E101");
                break;
            case 410:
                orchestrator.reportError("E102");
                break;
            default:
                orchestrator.reportError("E151");
                break;
        }
    }

    @Override
    public void onNetworkError() {
        // Network errors use E111, as in the other ident callbacks.
        orchestrator.reportError("E111");
    }
}
