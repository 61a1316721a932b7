package app.main.business.clone.presenter;

/**
 * Loads the apps that can be added to the space.
 */
public interface SelectAppPresenter {
    void start();
}
