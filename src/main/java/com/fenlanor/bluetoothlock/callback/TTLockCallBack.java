/*
 * Adapts the lock SDK's callback interface to a set of per-event listeners: the SDK calls one of
 * the overridden methods, and the method forwards a reduced form of the result to the listener
 * held in the matching field. Most handlers check the reported Error against Error.SUCCESS and
 * call either a "succ" or a "fail" method, dropping arguments the listener does not take. Each
 * event type has a single listener slot that a setter overwrites, so a listener only hears events
 * that arrive after it is set. If a slot is null, or the handler body is empty, the event is
 * discarded.
 */
package com.fenlanor.bluetoothlock.callback;

import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

public class TTLockCallBack implements TTLockCallback {

    /**
     * One slot per event type, all null until a setter runs; a later setter call replaces the
     * earlier listener, and passing null silences that event again.
     */
    private SingleCallback.onFoundDevice mOnFoundDevice;
    private SingleCallback.onUnLock mOnUnLock;
    private SingleCallback.onAdminPassword mOnAdminPassword;
    private SingleCallback.onresetLock mOnresetLock;
    private SingleCallback.onsetTimeLock mOnsetTimeLock;
    /**
     * This one listener receives both connect and disconnect events, through connectsucc and
     * connectfail.
     */
    private SingleCallback.onDeviceConnected mOnDeviceConnected;
    private SingleCallback.onAddAdministrator mOnAddAdministrator;
    private SingleCallback.onAddPassword mAddPassword;
    private SingleCallback.onDeletePassword mOnDeletePassword;
    private SingleCallback.onGetLockLog mOnGetLockLog;
    private SingleCallback.onSearchDeviceFeatureLock mOnSearchDeviceFeatureLock;
    private SingleCallback.onaddICcard mOnAddICcard;
    private SingleCallback.onmodifyICcard mOnmodifyICcard;
    private SingleCallback.deleteICCard mDeleteICCard;
    private SingleCallback.addFinger mAddFinger;
    private SingleCallback.modifyFinger mModifyFinger;
    private SingleCallback.deleteFinger mDeleteFinger;

    /**
     * Unlike most handlers here, this does not split on the error: all fourteen values, including
     * error, go to the listener unchanged, so the listener must judge success itself.
     */
    @Override
    public void onAddAdministrator(ExtendedBluetoothDevice device, String deviceName, String deviceMac,
                                   String mPlaceholder,
                                   String time, String control, String save,
                                   long pwds, String specialValue, int battery, String serviceData,
                                   String ota, String modelNum, Error error) {
        if (mOnAddAdministrator != null) {
            mOnAddAdministrator.onAddAdministrator(device, deviceName, deviceMac, mPlaceholder, time, control,
                    save, pwds, specialValue, battery, serviceData, ota, modelNum, error);
        }
    }

    @Override
    public void onResetLock(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
        // Only Error.SUCCESS, compared with ==, counts as success; any other error value goes to
        // resetLockfail.
        if (error == Error.SUCCESS) {
            if (mOnresetLock != null) {
                mOnresetLock.resetLocksucc();
            }
        } else {
            if (mOnresetLock != null) {
                mOnresetLock.resetLockfail();
            }
        }
    }

    @Override
    public void onSetLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
        // The null check comes before the error test here, but the outcome matches the other
        // handlers: no listener means nothing happens.
        if (mOnsetTimeLock != null) {
            if (error == Error.SUCCESS) {
                mOnsetTimeLock.setTimesucc();
            } else {
                mOnsetTimeLock.setTimefail();
            }
        }
    }

    @Override
    public void onUnlock(ExtendedBluetoothDevice extendedBluetoothDevice, int electricQuantity, int uniqueId, long lockTime, Error error) {
        // Battery level, uniqueId and lockTime are not forwarded; the listener only learns success
        // or failure.
        if (mOnUnLock != null) {
            if (error == Error.SUCCESS) {
                mOnUnLock.unlocksucc();
            } else {
                mOnUnLock.unlockfail();
            }
        }
    }

    @Override
    public void onSetAdminKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, String s, Error error) {
        // On success the password string s is handed to the listener; on failure no detail is
        // passed on.
        if (error == Error.SUCCESS) {
            if (mOnAdminPassword != null) {
                mOnAdminPassword.adminPasswordsucc(s);
            }
        } else {
            if (mOnAdminPassword != null) {
                mOnAdminPassword.adminPasswordfail();
            }
        }
    }

    @Override
    public void onFoundDevice(ExtendedBluetoothDevice device) {
        // Every device the scan reports is forwarded as it comes, with no filtering, so the
        // listener may see the same device more than once.
        if (mOnFoundDevice != null) {
            mOnFoundDevice.foundsucc(device);
        }
    }

    @Override
    public void onDeviceConnected(ExtendedBluetoothDevice extendedBluetoothDevice) {
        if (mOnDeviceConnected != null) {
            mOnDeviceConnected.connectsucc(extendedBluetoothDevice);
        }
    }

    @Override
    public void onDeviceDisconnected(ExtendedBluetoothDevice extendedBluetoothDevice) {
        // A disconnect is reported as connectfail on the connection listener, carrying the device
        // that dropped.
        if (mOnDeviceConnected != null) {
            mOnDeviceConnected.connectfail(extendedBluetoothDevice);
        }
    }

    /**
     * Empty, so screen-passcode results are discarded whatever the error.
     */
    @Override
    public void onScreenPasscodeOperate(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, Error error) {

    }


    //添加密码
    public void setOnAddPasswordListeners(SingleCallback.onAddPassword mSingleCallback) {
        // Sets the listener that onAddKeyboardPassword reports to, replacing any earlier one.
        this.mAddPassword = mSingleCallback;
    }

    public void setOnFoundDevice(SingleCallback.onFoundDevice mSingleCallback) {
        this.mOnFoundDevice = mSingleCallback;
    }

    /**
     * Also governs disconnect reports, since onDeviceDisconnected uses the same field.
     */
    public void setOnDeviceConnected(SingleCallback.onDeviceConnected mSingleCallback) {
        this.mOnDeviceConnected = mSingleCallback;
    }

    public void setOnAddAdministrator(SingleCallback.onAddAdministrator mSingleCallback) {
        this.mOnAddAdministrator = mSingleCallback;
    }

    public void setOnUnlockListeners(SingleCallback.onUnLock mSingleCallback) {
        this.mOnUnLock = mSingleCallback;
    }

    public void setOnAdminKeyboardPasswordListeners(SingleCallback.onAdminPassword mSingleCallback) {
        this.mOnAdminPassword = mSingleCallback;
    }

    public void setTimeLockListeners(SingleCallback.onsetTimeLock mSingleCallback) {
        this.mOnsetTimeLock = mSingleCallback;
    }

    public void setOnResetLockListeners(SingleCallback.onresetLock mSingleCallback) {
        this.mOnresetLock = mSingleCallback;
    }

    public void setOnDeletePasswordListeners(SingleCallback.onDeletePassword mSingleCallback) {
        this.mOnDeletePassword = mSingleCallback;
    }

    //获取锁日志
    public void setOnGetOperateLogListeners(SingleCallback.onGetLockLog mSingleCallback) {
        this.mOnGetLockLog = mSingleCallback;
    }

    //获取锁类型和SN
    public void setOnSearchDeviceFeatureListeners(SingleCallback.onSearchDeviceFeatureLock mSingleCallback) {
        this.mOnSearchDeviceFeatureLock = mSingleCallback;
    }

    /**
     * Empty, so progress from a keyboard password reset is discarded.
     */
    @Override
    public void onResetKeyboardPasswordProgress(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {

    }

    @Override
    public void onSearchDeviceFeature(ExtendedBluetoothDevice device, int m, int i, Error error) {
        // On success, the two ints m and i are passed on exactly as the SDK gives them; failure
        // forwards nothing.
        if (error == Error.SUCCESS) {
            if (mOnSearchDeviceFeatureLock != null) {
                mOnSearchDeviceFeatureLock.onSearchDeviceFeatureLocksucc(m, i);
            }
        } else {
            if (mOnSearchDeviceFeatureLock != null) {
                mOnSearchDeviceFeatureLock.onSearchDeviceFeatureLockfail();
            }
        }
    }

    @Override
    public void onSetLockName(ExtendedBluetoothDevice extendedBluetoothDevice, String s, Error error) {

    }

    //添加IC卡
    public void setOnAddICcardListeners(SingleCallback.onaddICcard mSingleCallback) {
        this.mOnAddICcard = mSingleCallback;
    }

    //编辑IC卡
    public void setOnModifyICcardListeners(SingleCallback.onmodifyICcard mSingleCallback) {
        this.mOnmodifyICcard = mSingleCallback;
    }

    //删除IC卡
    public void setOndeleteICCardListeners(SingleCallback.deleteICCard mSingleCallback) {
        this.mDeleteICCard = mSingleCallback;
    }

    @Override
    public void onAddKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int m, String password, long endTime, long startTime, Error error) {
        // Only the outcome is forwarded; m, the password and the start and end times are dropped.
        if (error == Error.SUCCESS) {
            if (mAddPassword != null) {
                mAddPassword.addPasswordsucc();
            }
        } else {
            if (mAddPassword != null) {
                mAddPassword.addPasswordfail();
            }
        }
    }

    @Override
    public void onDeleteOneKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, Error error) {
        // The deleted entry's int and string are not forwarded; the listener receives only success
        // or failure.
        if (error == Error.SUCCESS) {
            if (mOnDeletePassword != null) {
                mOnDeletePassword.deletesucc();
            }
        } else {
            if (mOnDeletePassword != null) {
                mOnDeletePassword.deletefail();
            }
        }
    }

    /**
     * Empty, so bulk passcode deletion is not reported to any listener.
     */
    @Override
    public void onDeleteAllKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {

    }

    @Override
    public void onResetEKey(ExtendedBluetoothDevice extendedBluetoothDevice, int lockVersion, Error error) {

    }

    @Override
    public void onSetMaxNumberOfKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {

    }

    @Override
    public void onResetKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, String s, long l, Error error) {

    }

    @Override
    public void onSetWristbandKeyToDev(Error error) {

    }

    @Override
    public void onSetWristbandKeyRssi(Error error) {

    }

    @Override
    public void onSetWristbandKeyToLock(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {

    }

    /**
     * Empty, so the lock time read from the device is not passed on.
     */
    @Override
    public void onGetLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, long l, Error error) {

    }

    //获取操作记录
    @Override
    public void onGetOperateLog(ExtendedBluetoothDevice device, String logJson, Error error) {
        // The log arrives as a JSON string and is handed on untouched only on success; parsing is
        // left to the listener.
        if (error == Error.SUCCESS) {
            if (mOnGetLockLog != null) {
                mOnGetLockLog.onGetLockLogsucc(logJson);
            }
        } else {
            if (mOnGetLockLog != null) {
                mOnGetLockLog.onGetLockLogfail();
            }
        }
    }

    @Override
    public void onLock(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, int i2, long l, Error error) {

    }

    @Override
    public void onGetLockVersion(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, int i2, int i3, int i4, Error error) {

    }

    @Override
    public void onAddICCard(ExtendedBluetoothDevice device, int status, int battery, long cardNumber, Error error) {
        if (error == Error.SUCCESS) {
            if (mOnAddICcard != null) {
                // Only status and cardNumber are passed on; battery is dropped, so a listener
                // needing it has to get it elsewhere.
                mOnAddICcard.addICcardsucc(status, cardNumber);
            }
        } else {
            if (mOnAddICcard != null) {
                mOnAddICcard.addICcardfail();
            }
        }
    }

    @Override
    public void onModifyICCardPeriod(ExtendedBluetoothDevice extendedBluetoothDevice, int i, long l, long l1, long l2, Error error) {
        // The card's int and three long values are dropped; only the outcome reaches the listener.
        if (error == Error.SUCCESS) {
            if (mOnmodifyICcard != null) {
                mOnmodifyICcard.modifysucc();
            }
        } else {
            if (mOnmodifyICcard != null) {
                mOnmodifyICcard.modifyfail();
            }
        }
    }

    @Override
    public void onDeleteICCard(ExtendedBluetoothDevice device, int type, long cardLong, Error error) {
        // The card's type and number are not forwarded, so the listener must already know which
        // card it asked to delete.
        if (error == Error.SUCCESS) {
            if (mDeleteICCard != null) {
                mDeleteICCard.deleteICCardsucc();
            }
        } else {
            if (mDeleteICCard != null) {
                mDeleteICCard.deleteICCardfail();
            }
        }
    }

    /**
     * Empty, so clearing all IC cards is not reported.
     */
    @Override
    public void onClearICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {

    }

    @Override
    public void onAddFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, long l, Error error) {
        // Error is never checked here; the status i alone picks the first argument. Tracing: i=1
        // sends addFingersucc(0, l), i=2 sends addFingersucc(4, l), i=0 sends addFingersucc(-1,
        // l), and any other i sends nothing. For example, i=2 with l=9876 yields addFingersucc(4,
        // 9876). i1 is never used.
        if (mAddFinger != null) {
            if (i == 1) {
                mAddFinger.addFingersucc(0, l);
            } else if (i == 2) {
                mAddFinger.addFingersucc(4, l);
            } else if(0 == i) {
                mAddFinger.addFingersucc(-1, l);
            }

        }
    }

    /**
     * This six-argument overload is empty, so events the SDK delivers through it reach no
     * listener.
     */
    @Override
    public void onAddFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, long l, int i2, Error error) {

    }

    @Override
    public void onFingerPrintCollection(ExtendedBluetoothDevice extendedBluetoothDevice, int i0, int i1, int i2, Error error) {
        // Called whatever the error, this reports collection progress through the same
        // addFingersucc method as enrollment: i1 becomes the first argument and the second is
        // always 0. i0 and i2 are dropped.
        if (mAddFinger != null) {
            mAddFinger.addFingersucc(i1, 0);
        }
    }

    @Override
    public void onModifyFingerPrintPeriod(ExtendedBluetoothDevice extendedBluetoothDevice, int i, long l, long l1, long l2, Error error) {
        // The fingerprint's int and three longs are dropped; only success or failure is reported.
        if (error == Error.SUCCESS) {
            if (mModifyFinger != null) {
                mModifyFinger.modifyFingersucc();
            }
        } else {
            if (mModifyFinger != null) {
                mModifyFinger.modifyFingerfail();
            }
        }
    }

    /**
     * Empty overload, so collection events with only i0 are discarded.
     */
    @Override
    public void onFingerPrintCollection(ExtendedBluetoothDevice extendedBluetoothDevice, int i0, Error error) {

    }

    @Override
    public void onDeleteFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, long l, Error error) {
        // The fingerprint's int and long are not forwarded; only the outcome reaches
        // deleteFingersucc or deleteFingerfail.
        if (error == Error.SUCCESS) {
            if (mDeleteFinger != null) {
                mDeleteFinger.deleteFingersucc();
            }
        } else {
            if (mDeleteFinger != null) {
                mDeleteFinger.deleteFingerfail();
            }
        }
    }

    @Override
    public void onClearFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {

    }

    /**
     * Empty, so data recovery results are not passed on.
     */
    @Override
    public void onRecoveryData(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {

    }

    @Override
    public void onSearchAutoLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, int i2, int i3, Error error) {

    }

    @Override
    public void onModifyAutoLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, Error error) {

    }

    /**
     * Empty, so the five device-info strings read from the lock are discarded.
     */
    @Override
    public void onReadDeviceInfo(ExtendedBluetoothDevice extendedBluetoothDevice, String s, String s1, String s2, String s3, String s4) {

    }

    @Override
    public void onSearchFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, Error error) {

    }

    @Override
    public void onSetDeletePassword(ExtendedBluetoothDevice extendedBluetoothDevice, String s, Error error) {

    }

    @Override
    public void onModifyKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, String s1, Error error) {

    }

    @Override
    public void onSearchPasscode(ExtendedBluetoothDevice extendedBluetoothDevice, String s, Error error) {

    }

    @Override
    public void onSearchICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, Error error) {

    }

    @Override
    public void onSearchPasscodeParam(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, long l, Error error) {

    }

    @Override
    public void onGetLockSwitchState(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, Error error) {

    }

    /**
     * Empty, so entering DFU mode gives no notice to any listener.
     */
    @Override
    public void onEnterDFUMode(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {

    }

    /**
     * Set this before starting enrollment: both onAddFingerPrint and onFingerPrintCollection
     * report through this slot, so progress that arrives earlier is lost.
     */
    public void setonaddFinger(SingleCallback.addFinger mSingleCallback) {
        this.mAddFinger = mSingleCallback;
    }

    public void setonModifyFinger(SingleCallback.modifyFinger mSingleCallback) {
        this.mModifyFinger = mSingleCallback;
    }

    public void setondeleteFinger(SingleCallback.deleteFinger mSingleCallback) {
        this.mDeleteFinger = mSingleCallback;
    }
}
