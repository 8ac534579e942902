// Stand-in for the TTLock BLE SDK (com.ttlock.bl.sdk, not served by any registry): the result code
// the lock answers with. Only SUCCESS and the failures the simulated lock produces.
package com.ttlock.bl.sdk.entity;

public enum Error {
    SUCCESS("成功"),
    NO_PERMISSION("无权限：钥匙数据与门锁不符"),
    NOT_IN_SETTING_MODE("门锁不在设置模式，已有管理员"),
    RECORD_NOT_EXIST("门锁中不存在该记录");

    private final String errorMsg;

    Error(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
