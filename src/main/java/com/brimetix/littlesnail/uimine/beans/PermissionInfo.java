/*
 * Row of a permission list. Only the state can change after construction, through its setter, so
 * after a permission request the row is updated in place. hint has no getter and is read through
 * the public field.
 */
package com.brimetix.littlesnail.uimine.beans;

/**
 * 权限列表的一行：名称、说明、权限名与授权状态.
 */
public class PermissionInfo {
    public String name;
    public String hint;
    public String permission;
    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as checkSelfPermission returns it.
     */
    public int permissionState;

    public PermissionInfo(String name, String hint, String permission, int permissionState) {
        this.name = name;
        this.hint = hint;
        this.permission = permission;
        this.permissionState = permissionState;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public int getPermissionState() {
        return permissionState;
    }

    public void setPermissionState(int permissionState) {
        this.permissionState = permissionState;
    }
}
