/*
 * Handles the reply to the client-info lookup that IDnowSDK.startIdent sends, and turns it into
 * either a start-ident call or an error result. On success it stores the client info and its
 * settings on the shared orchestrator and in IDnowDataStorageManager. Only if the client setting
 * enables auto-ident does it build a start body from the static config token, the routed flag and
 * the binding key, then pass it to IDnowRestRequestFramework.startIdent with a
 * StartSessionCallback. Network errors, null bodies and HTTP failures each map to a fixed error
 * code through IDnowOrchestrator.reportError.
 */
package de.valvidex.core;

import android.text.TextUtils;

import app.ident.ui.StartSessionCallback;

import app.idnow.support.InsightsTracker;
import app.idnow.support.StringUtils;

import de.valvidex.core.data.dto.api.IDnowClientInfo;
import de.valvidex.core.data.dto.api.IDnowClientInfoSetting;
import de.valvidex.core.data.dto.api.IDnowStartBodyRequest;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.util.IDnowCommonUtils;

public final class IDnowClientInfoCallback implements IDnowRestRequestFramework.DataCallBack {
    public final IDnowOrchestrator orchestrator;

    public IDnowClientInfoCallback(IDnowOrchestrator orchestrator) {
        this.orchestrator = orchestrator;
    }

    @Override
    public final void onNetworkError() {
        // Like every error path here, this posts a result only if getAppContext returns a context.
        IDnowOrchestrator.reportError(this.orchestrator, "E111");
    }

    @Override
    public final void onResponse(Object response) {
        IDnowClientInfo clientInfo = (IDnowClientInfo) response;
        if (StringUtils.isNotNull(clientInfo)) {
            this.orchestrator.clientInfo = clientInfo;
            IDnowDataStorageManager.getInstance().setClientInfo(this.orchestrator.clientInfo);
            this.orchestrator.shortName = clientInfo.getShortname();
            IDnowClientInfoSetting setting = clientInfo.getClientSetting();
            // A missing setting and a null isAutoIdent both count as false, so the Boolean is
            // never unboxed while null.
            this.orchestrator.autoIdent = setting == null ? false : (setting.isAutoIdent() == null ? false : setting.isAutoIdent());

            // The signing flow is stored only when setting, IDnow data and autoident data are all
            // present; otherwise the stored value keeps whatever it held before.
            if (StringUtils.isNotNull(setting) && StringUtils.isNotNull(setting.getIDnowData()) && StringUtils
                    .isNotNull(setting.getIDnowData().getAutoidentData())) {
                IDnowDataStorageManager.getInstance().setQesSigningFlow(setting.getIDnowData().getAutoidentData().getSigningFlow());
            }

            if (StringUtils.isNotNull(setting)) {
                IDnowDataStorageManager.getInstance().setConsentProtocolVersion(setting.getConsentProtocolVersion());
                IDnowDataStorageManager.getInstance().setLogData(setting.getCustomLog());

                // Insights start from the Application, so they are skipped when no activity has
                // been set through initialize.
                if (this.orchestrator.activity != null) {
                    InsightsTracker.initInsights(this.orchestrator.activity.getApplication());
                }
            } else {
                // Without a setting the consent version is reset to empty, while log data and
                // insights are left as they were.
                IDnowDataStorageManager.getInstance().setConsentProtocolVersion("");
            }

            if (this.orchestrator.autoIdent) {
                // The retry counter is reset before each new start request.
                this.orchestrator.retryCount = 0;
                String token = IDnowOrchestrator.config.token;
                // The client's short name serves as the API key for the start call.
                String apiKey = this.orchestrator.shortName;
                IDnowStartBodyRequest startBodyRequest  = new IDnowStartBodyRequest();
                startBodyRequest.setToken(IDnowOrchestrator.config.token);
                startBodyRequest.setClientInfo(IDnowCommonUtils.createClientInfo(this.orchestrator.activity));
                if (IDnowOrchestrator.config.routed) {
                    startBodyRequest.setRoutedSession(Boolean.TRUE);
                }

                // The binding key defaults to "", so it is added only after setBindingKey has
                // stored a non-empty value.
                if (!TextUtils.isEmpty(IDnowSDK.getBindingKey())) {
                    startBodyRequest.setBindingKey(IDnowSDK.getBindingKey());
                }

                IDnowRestRequestFramework.startIdent(token, apiKey, startBodyRequest,
                    new StartSessionCallback(this.orchestrator));
            } else {
                // A client without auto-ident gets E153, posted with a null activity, so
                // finishIdent finishes no activity.
                IDnowResult result = new IDnowResult(IDnowResult.ResultType.ERROR, "E153");
                InsightsTracker.logError("IDnow SDK Error - " + result.getStatusCode());
                this.orchestrator.postResult(null, result);
            }
        } else {
            IDnowOrchestrator.reportError(this.orchestrator, "E110");
        }

    }

    @Override
    public final void onFailed(int httpStatusCode) {
        // Example: 404 gives E101, 410 gives E102, and any other status such as 500 gives E110,
        // the same code as a null response.
        switch(httpStatusCode) {
            case 404:
                IDnowOrchestrator.reportError(this.orchestrator, "E101");
                break;
            case 410:
                IDnowOrchestrator.reportError(this.orchestrator, "E102");
                break;
            default:
                IDnowOrchestrator.reportError(this.orchestrator, "E110");
                break;
        }
    }
}
