package app.ident.ui;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.feature.abort.IDnowIdentAbortedFragment;

import app.idnow.support.UrlRedirector;

/**
 * The two ways out of the aborted screen: leave through the failure URL with the abort result, or
 * run the ident again with the same code.
 */
public final class AbortFragmentCallback implements IDnowIdentAbortedFragment.FragmentCallback {

    private final IDnowOrchestrator orchestrator;
    private final IDnowBaseActivity activity;
    private final IDnowResult result;

    public AbortFragmentCallback(IDnowOrchestrator orchestrator, IDnowBaseActivity activity, IDnowResult result) {
        this.orchestrator = orchestrator;
        this.activity = activity;
        this.result = result;
    }

    /**
     * Opens the configured failure URL first, then posts the abort result.
     */
    public void openFailureUrl() {
        UrlRedirector.openUrl(activity, IDnowCustomerConfig.getInstance().getFailureUrl());
        orchestrator.postResult(activity, result);
    }

    /**
     * Resources are released and this screen finished before the new ident starts.
     */
    public void startIdent() {
        orchestrator.releaseResources();
        activity.finish();
        // Reuses the current config's token and the same result listener, so the restarted run
        // reports to that listener.
        IDnowSDK.getInstance().startIdent(IDnowOrchestrator.config.token, orchestrator.resultListener);
    }
}
