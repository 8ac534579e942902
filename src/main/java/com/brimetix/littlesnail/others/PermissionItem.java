/*
 * Immutable row model: the three values are fixed in the constructor and exposed only through
 * getters, so a changed grant state needs a new instance.
 */
package com.brimetix.littlesnail.others;

/**
 * 权限说明弹窗的一行：权限名称、说明与是否已授权
 */
public class PermissionItem {
    private String name;
    private String hint;
    private boolean granted;

    public PermissionItem(String name, String hint, boolean granted) {
        this.name = name;
        this.hint = hint;
        this.granted = granted;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public boolean isGranted() {
        return granted;
    }
}
