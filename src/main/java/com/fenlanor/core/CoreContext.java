/*
 * Keeps one app-wide Context in a static field and switches LogUtil debug output. Both are set by
 * init, which must run before any getContext call.
 */
package com.fenlanor.core;

import android.content.Context;

import com.fenlanor.core.utils.LogUtil;

public class CoreContext {

    private static Context context;

    /**
     * 初始化：配置
     */
    public static void init(Context context, boolean debug) {
        CoreContext.context = context;
        LogUtil.setDebug(debug);
    }

    public static Context getContext() {
        // Fails fast with a RuntimeException when init has not run or was passed a null context.
        if (context == null) {
            throw new RuntimeException("\u5de5\u5177\u5e93\u672a\u521d\u59cb\u5316");
        }
        return context;
    }
}
