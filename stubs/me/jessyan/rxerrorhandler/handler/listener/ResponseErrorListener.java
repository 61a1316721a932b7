// Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler), not served by the registry: the app's
// handler for errors of an Rx stream.
package me.jessyan.rxerrorhandler.handler.listener;

import android.content.Context;

public interface ResponseErrorListener {
    void handleResponseError(Context context, Throwable t);
}
