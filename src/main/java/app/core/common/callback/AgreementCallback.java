package app.core.common.callback;

/**
 * Told when the user accepts the privacy agreement.
 */
public interface AgreementCallback {
    void onAgreeClick();
}
