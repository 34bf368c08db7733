// Replaces the hybrid WebView framework's answer callback (szu.bdi.hybrid.core): receives the JSON answer of a native API.
package szu.bdi.hybrid.core;

public interface HybridCallback {
    void onCallBack(String json);
}
