// Stand-in for the TTLock BLE SDK (com.ttlock.bl.sdk, not served by any registry): the answers of
// a lock, one method per event (exactly the 48 the project implements).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

public interface TTLockCallback {

    void onFoundDevice(ExtendedBluetoothDevice device);

    void onDeviceConnected(ExtendedBluetoothDevice device);

    void onDeviceDisconnected(ExtendedBluetoothDevice device);

    void onAddAdministrator(ExtendedBluetoothDevice device, String lockVersion, String adminPwd,
                            String lockKey, String adminKeyboardPwd, String deletePwd, String pwdInfo,
                            long timestamp, String aesKeyStr, int specialValue, String modelNum,
                            String hardwareRevision, String firmwareRevision, Error error);

    void onResetLock(ExtendedBluetoothDevice device, Error error);

    void onSetLockTime(ExtendedBluetoothDevice device, Error error);

    void onUnlock(ExtendedBluetoothDevice device, int battery, int uniqueId, long lockTime, Error error);

    void onLock(ExtendedBluetoothDevice device, int battery, int uid, int uniqueId, long lockTime, Error error);

    void onSetAdminKeyboardPassword(ExtendedBluetoothDevice device, String adminKeyboardPwd, Error error);

    void onSetDeletePassword(ExtendedBluetoothDevice device, String deletePwd, Error error);

    void onScreenPasscodeOperate(ExtendedBluetoothDevice device, int type, int state, Error error);

    void onResetKeyboardPasswordProgress(ExtendedBluetoothDevice device, int progress, Error error);

    void onResetKeyboardPassword(ExtendedBluetoothDevice device, String pwdInfo, long timestamp, Error error);

    void onSearchDeviceFeature(ExtendedBluetoothDevice device, int battery, int feature, Error error);

    void onSetLockName(ExtendedBluetoothDevice device, String lockName, Error error);

    void onAddKeyboardPassword(ExtendedBluetoothDevice device, int keyboardPwdType, String password,
                               long endTime, long startTime, Error error);

    void onModifyKeyboardPassword(ExtendedBluetoothDevice device, int keyboardPwdType, String oldPassword,
                                  String newPassword, Error error);

    void onDeleteOneKeyboardPassword(ExtendedBluetoothDevice device, int keyboardPwdType, String password, Error error);

    void onDeleteAllKeyboardPassword(ExtendedBluetoothDevice device, Error error);

    void onSearchPasscode(ExtendedBluetoothDevice device, String passcodes, Error error);

    void onSearchPasscodeParam(ExtendedBluetoothDevice device, int battery, String pwdInfo, long timestamp, Error error);

    void onSetMaxNumberOfKeyboardPassword(ExtendedBluetoothDevice device, int number, Error error);

    void onResetEKey(ExtendedBluetoothDevice device, int lockFlagPos, Error error);

    void onSetWristbandKeyToDev(Error error);

    void onSetWristbandKeyRssi(Error error);

    void onSetWristbandKeyToLock(ExtendedBluetoothDevice device, int battery, Error error);

    void onGetLockTime(ExtendedBluetoothDevice device, long lockTime, Error error);

    void onGetOperateLog(ExtendedBluetoothDevice device, String logJson, Error error);

    void onGetLockVersion(ExtendedBluetoothDevice device, int protocolType, int protocolVersion, int scene,
                          int groupId, int orgId, Error error);

    void onAddICCard(ExtendedBluetoothDevice device, int status, int battery, long cardNumber, Error error);

    void onModifyICCardPeriod(ExtendedBluetoothDevice device, int battery, long cardNumber, long startDate,
                              long endDate, Error error);

    void onDeleteICCard(ExtendedBluetoothDevice device, int battery, long cardNumber, Error error);

    void onClearICCard(ExtendedBluetoothDevice device, int battery, Error error);

    void onSearchICCard(ExtendedBluetoothDevice device, int battery, String cards, Error error);

    void onAddFingerPrint(ExtendedBluetoothDevice device, int status, int battery, long fingerPrintNumber, Error error);

    void onAddFingerPrint(ExtendedBluetoothDevice device, int status, int battery, long fingerPrintNumber,
                          int totalTimes, Error error);

    void onFingerPrintCollection(ExtendedBluetoothDevice device, int battery, int currentTimes, int totalTimes, Error error);

    void onFingerPrintCollection(ExtendedBluetoothDevice device, int battery, Error error);

    void onModifyFingerPrintPeriod(ExtendedBluetoothDevice device, int battery, long fingerPrintNumber,
                                   long startDate, long endDate, Error error);

    void onDeleteFingerPrint(ExtendedBluetoothDevice device, int battery, long fingerPrintNumber, Error error);

    void onClearFingerPrint(ExtendedBluetoothDevice device, int battery, Error error);

    void onSearchFingerPrint(ExtendedBluetoothDevice device, int battery, String fingerPrints, Error error);

    void onRecoveryData(ExtendedBluetoothDevice device, int op, Error error);

    void onSearchAutoLockTime(ExtendedBluetoothDevice device, int battery, int currentTime, int minTime,
                              int maxTime, Error error);

    void onModifyAutoLockTime(ExtendedBluetoothDevice device, int battery, int autoLockTime, Error error);

    void onReadDeviceInfo(ExtendedBluetoothDevice device, String modelNum, String hardwareRevision,
                          String firmwareRevision, String manufactureDate, String lockClock);

    void onGetLockSwitchState(ExtendedBluetoothDevice device, int battery, int state, Error error);

    void onEnterDFUMode(ExtendedBluetoothDevice device, Error error);
}
