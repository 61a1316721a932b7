// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): extra request options.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Later addExtra calls still change what build() returned.
 */
public class RequestParameters {

    final Map<String, String> extras = new HashMap<>();

    public static class Builder {
        private final RequestParameters parameters = new RequestParameters();

        public Builder addExtra(String key, String value) {
            parameters.extras.put(key, value);
            return this;
        }

        public RequestParameters build() {
            return parameters;
        }
    }
}
