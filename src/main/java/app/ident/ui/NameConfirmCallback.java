package app.ident.ui;

import android.content.Intent;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.api.IDnowOriginalData;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.qes.IDnowQesNameConfirmingActivity;

/**
 * Signing flow: stores the name of the earlier identification and asks the user to confirm it
 * before the ident goes on.
 */
public final class NameConfirmCallback implements IDnowRestRequestFramework.DataCallBack<IDnowOriginalData> {

    private final IDnowOrchestrator orchestrator;

    public NameConfirmCallback(IDnowOrchestrator orchestrator) {
        this.orchestrator = orchestrator;
    }

    @Override
    public void onResponse(IDnowOriginalData data) {
        // A null body is reported like an HTTP failure, as E110.
        if (data == null) {
            orchestrator.reportError("E110");
            return;
        }
        // Missing name parts become empty and trim drops the spare space. A last name alone gives
        // just that name; no name at all gives an empty string.
        String first = data.getFirstName() == null ? "" : data.getFirstName();
        String last = data.getLastName() == null ? "" : data.getLastName();
        IDnowDataStorageManager.getInstance().setQesName((first + " " + last).trim());
        Intent intent = new Intent(orchestrator.activity, IDnowQesNameConfirmingActivity.class);
        // Request code 0; the confirmation comes back through the activity's onActivityResult.
        orchestrator.activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onFailed(int code) {
        orchestrator.reportError("E110");
    }

    @Override
    public void onNetworkError() {
        // Network problems get their own code, apart from server failures.
        orchestrator.reportError("E111");
    }
}
