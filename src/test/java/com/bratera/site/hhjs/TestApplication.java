/*
 * Starts the backend replacement only when no caller has set rest.address, then runs the normal
 * application startup, which reads that address.
 */
package com.bratera.site.hhjs;

import com.bratera.site.hhjs.base.BaseApplication;

/**
 * The app's own application, pointed at the backend replacement on 127.0.0.1 before
 * RestFactory reads its address (robolectric.properties names it).
 */
public class TestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        if (System.getProperty("rest.address") == null) {
            TestSupport.backend();
        }
        super.onCreate();
    }
}
