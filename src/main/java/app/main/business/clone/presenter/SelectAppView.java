/*
 * Screen side of app selection: receives the presenter, shows loading, then shows the loaded
 * entries.
 */
package app.main.business.clone.presenter;

import java.util.List;

import app.main.business.clone.model.AppEntry;

public interface SelectAppView {
    void setPresenter(SelectAppPresenter presenter);

    void showLoading();

    void showApps(List<AppEntry> items);
}
