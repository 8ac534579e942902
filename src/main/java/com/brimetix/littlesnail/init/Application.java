/*
 * Process-wide entry point. It stores itself as a static instance and then initialises the core
 * library, the URLs and push, in that order, before any screen starts.
 */
package com.brimetix.littlesnail.init;

import com.brimetix.littlesnail.others.ApiUrls;
import com.fenlanor.core.CoreContext;
import com.fenlanor.jpush.ZgPushUtil;

/**
 * The app's process-wide context: initialises the core library, the backend addresses and the push.
 */
public class Application extends android.app.Application {
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initialisers run, so code they call can already reach getInstance.
        instance = this;
        CoreContext.init(this, true);
        ApiUrls.refreshUrls();
        ZgPushUtil.init(this);
    }
}
