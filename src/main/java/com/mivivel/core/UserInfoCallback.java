package com.mivivel.core;

/**
 * Called on the main thread once a user info request has ended, whether it worked or not.
 */
public interface UserInfoCallback {
    void onComplete();
}
