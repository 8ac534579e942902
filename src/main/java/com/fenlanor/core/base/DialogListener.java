/*
 * Empty callbacks for BaseDialog events; subclasses override only those they need.
 */
package com.fenlanor.core.base;

public abstract class DialogListener {
    public void onShow(BaseDialog dialog) {
    }

    public void onCancel(BaseDialog dialog) {
    }

    public void onUserCancel(BaseDialog dialog) {
    }

    public void onDismiss(BaseDialog dialog) {
    }
}
