package com.mivivel.dialog;

/**
 * Holder of the confirm dialog's button callbacks.
 */
public class ConfirmLayout {

    public interface ConfirmListener {
        void onClickDone();

        void onClickCancel();
    }
}
