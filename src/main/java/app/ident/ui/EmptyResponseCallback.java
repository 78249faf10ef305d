package app.ident.ui;

import de.valvidex.core.domain.network.IDnowRestRequestFramework;

/**
 * For requests whose outcome does not matter to the caller, such as the cancel report.
 */
public final class EmptyResponseCallback<T> implements IDnowRestRequestFramework.DataCallBack<T> {

    /**
     * Success, HTTP failure and network error are all ignored alike.
     */
    @Override
    public void onResponse(T data) {
    }

    @Override
    public void onFailed(int code) {
    }

    @Override
    public void onNetworkError() {
    }
}
