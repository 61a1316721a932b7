// Stand-in for AgentWeb (com.just.agentweb), not served by the registry: the page client type
// the builder takes; plain android.webkit.WebViewClient behaviour.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
