package com.mivivel.core;

import com.mivivel.base.Message;

/**
 * The screen an EffectsPresenter reports to.
 */
public interface VoiceEffectsView {
    void showLoading();

    void hideLoading();

    void showMessage(String msg);

    void handleMessage(Message msg);
}
