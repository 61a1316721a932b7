// Stand-in for OkGo (com.lzy.okgo), not served by the registry: receives the reply body as text
// on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);
}
