// Replaces the hybrid WebView framework's API base class (szu.bdi.hybrid.core): a named native API a page can call.
package szu.bdi.hybrid.core;

import android.content.Context;

public abstract class HybridApi {

    private Context callerUi;

    public abstract HybridHandler getHandler();

    /**
     * The screen (a HybridUi) whose page made the call; for a web view without its own screen,
     * the context it was bound with.
     */
    public Context getCallerUi() {
        return callerUi;
    }

    void setCallerUi(Context callerUi) {
        this.callerUi = callerUi;
    }
}
