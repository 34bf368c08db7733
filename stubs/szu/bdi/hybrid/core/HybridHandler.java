// Replaces the hybrid WebView framework's API handler (szu.bdi.hybrid.core): runs one native API call for a page.
package szu.bdi.hybrid.core;

public interface HybridHandler {
    void handler(String data, HybridCallback callback);
}
