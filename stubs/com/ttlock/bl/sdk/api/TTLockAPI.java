// Stand-in for the TTLock BLE SDK (com.ttlock.bl.sdk, not served by any registry): the phone side
// of the lock. There is no radio here: every call goes to the one SimulatedLock, which answers
// later on the main looper through TTLockCallback, as a lock does over Bluetooth. A lock found by
// the scan or reached by connect is SimulatedLock.MAC; any other address never connects. After
// answering a command the lock drops the link (onDeviceDisconnected).
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

import org.json.JSONArray;

public class TTLockAPI {

    private static final int REQUEST_ENABLE_BT = 1;
    /** Keyboard password type of a password valid for a period. */
    private static final int KEYBOARD_PWD_TYPE_PERIOD = 3;
    private static final int ADD_STARTED = 1;
    private static final int ADD_DONE = 2;
    private static final int ADD_FAILED = 0;
    private static final int FINGERPRINT_TIMES = 4;

    private final TTLockCallback callback;

    public TTLockAPI(Context context, TTLockCallback callback) {
        this.callback = callback;
    }

    public void startBleService(Context context) {
        // the simulated lock needs no Bluetooth service
    }

    public void stopBleService(Context context) {
        // the simulated lock needs no Bluetooth service
    }

    public void requestBleEnable(Activity activity) {
        if (!isBLEEnabled(activity)) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    public boolean isBLEEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * This stub answers a scan once, and only while SimulatedLock.inRange is set; a real BLE scan
     * keeps reporting devices as their advertisements arrive until it is stopped.
     */
    public void startBTDeviceScan() {
        post(() -> {
            if (SimulatedLock.inRange) {
                callback.onFoundDevice(SimulatedLock.device());
            }
        });
    }

    public void connect(ExtendedBluetoothDevice device) {
        connect(device.getAddress());
    }

    public void connect(final String address) {
        post(() -> {
            if (SimulatedLock.MAC.equalsIgnoreCase(address)) {
                SimulatedLock.connected = true;
                callback.onDeviceConnected(SimulatedLock.device());
            } else {
                callback.onDeviceDisconnected(new ExtendedBluetoothDevice(null, address, false));
            }
        });
    }

    public boolean isConnected(String address) {
        return SimulatedLock.connected && SimulatedLock.MAC.equalsIgnoreCase(address);
    }

    public void addAdministrator(ExtendedBluetoothDevice device) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.settingMode, Error.NOT_IN_SETTING_MODE);
            if (error != Error.SUCCESS) {
                callback.onAddAdministrator(SimulatedLock.device(), null, null, null, null, null, null,
                        0, null, 0, null, null, null, error);
                return;
            }
            SimulatedLock.bindNewAdmin();
            callback.onAddAdministrator(SimulatedLock.device(), SimulatedLock.LOCK_VERSION,
                    SimulatedLock.adminPwd, SimulatedLock.lockKey, SimulatedLock.adminKeyboardPwd,
                    SimulatedLock.deletePwd, "", SimulatedLock.lockTime(), SimulatedLock.aesKeyStr,
                    SimulatedLock.SPECIAL_VALUE, SimulatedLock.MODEL_NUM, SimulatedLock.HARDWARE_REVISION,
                    SimulatedLock.FIRMWARE_REVISION, error);
        });
    }

    /**
     * Only the three key strings decide the answer here; uid, lockVersion, lockFlagPos, date and
     * timezoneOffset are ignored, whereas the real SDK builds the Bluetooth command it sends to
     * the lock from them.
     */
    public void unlockByAdministrator(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPwd,
                                      String lockKey, int lockFlagPos, long date, String aesKeyStr,
                                      long timezoneOffset) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS) {
                SimulatedLock.log(SimulatedLock.RECORD_APP_UNLOCK);
            }
            callback.onUnlock(SimulatedLock.device(), SimulatedLock.battery, SimulatedLock.uniqueId,
                    SimulatedLock.lockTime(), error);
        });
    }

    public void addFingerPrint(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPwd,
                               String lockKey, int lockFlagPos, String aesKeyStr) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error != Error.SUCCESS) {
                callback.onAddFingerPrint(SimulatedLock.device(), ADD_FAILED, SimulatedLock.battery, 0, error);
                return;
            }
            // ADD_STARTED, the collection answers for presses 1 to FINGERPRINT_TIMES - 1, and
            // ADD_DONE all come in one posted run with no finger read; a real lock sends each step
            // only as the finger is pressed. The print number comes from the nextFingerPrintNumber
            // counter.
            callback.onAddFingerPrint(SimulatedLock.device(), ADD_STARTED, SimulatedLock.battery, 0, error);
            // the finger is pressed FINGERPRINT_TIMES times; the last press completes the print
            for (int times = 1; times < FINGERPRINT_TIMES; times++) {
                callback.onFingerPrintCollection(SimulatedLock.device(), SimulatedLock.battery, times,
                        FINGERPRINT_TIMES, error);
            }
            long number = SimulatedLock.nextFingerPrintNumber++;
            SimulatedLock.fingerPrints.put(number, new long[]{0, 0});
            callback.onAddFingerPrint(SimulatedLock.device(), ADD_DONE, SimulatedLock.battery, number, error);
        });
    }

    public void modifyFingerPrintPeriod(ExtendedBluetoothDevice device, int uid, String lockVersion,
                                        String adminPwd, String lockKey, int lockFlagPos, long fingerPrintNumber,
                                        long startDate, long endDate, String aesKeyStr, long timezoneOffset) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS && !SimulatedLock.fingerPrints.containsKey(fingerPrintNumber)) {
                error = Error.RECORD_NOT_EXIST;
            }
            if (error == Error.SUCCESS) {
                SimulatedLock.fingerPrints.put(fingerPrintNumber, new long[]{startDate, endDate});
            }
            callback.onModifyFingerPrintPeriod(SimulatedLock.device(), SimulatedLock.battery, fingerPrintNumber,
                    startDate, endDate, error);
        });
    }

    public void deleteFingerPrint(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPwd,
                                  String lockKey, int lockFlagPos, long fingerPrintNumber, String aesKeyStr) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS && SimulatedLock.fingerPrints.remove(fingerPrintNumber) == null) {
                error = Error.RECORD_NOT_EXIST;
            }
            callback.onDeleteFingerPrint(SimulatedLock.device(), SimulatedLock.battery, fingerPrintNumber, error);
        });
    }

    public void addPeriodKeyboardPassword(ExtendedBluetoothDevice device, int uid, String lockVersion,
                                          String adminPwd, String lockKey, int lockFlagPos, String password,
                                          long startDate, long endDate, String aesKeyStr, long timezoneOffset) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS) {
                SimulatedLock.keyboardPasswords.put(password, new long[]{startDate, endDate});
            }
            callback.onAddKeyboardPassword(SimulatedLock.device(), KEYBOARD_PWD_TYPE_PERIOD, password, endDate,
                    startDate, error);
        });
    }

    public void deleteOneKeyboardPassword(ExtendedBluetoothDevice device, int uid, String lockVersion,
                                          String adminPwd, String lockKey, int lockFlagPos, int keyboardPwdType,
                                          String password, String aesKeyStr) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS && SimulatedLock.keyboardPasswords.remove(password) == null) {
                error = Error.RECORD_NOT_EXIST;
            }
            callback.onDeleteOneKeyboardPassword(SimulatedLock.device(), keyboardPwdType, password, error);
        });
    }

    public void addICCard(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPwd,
                          String lockKey, int lockFlagPos, String aesKeyStr) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error != Error.SUCCESS) {
                callback.onAddICCard(SimulatedLock.device(), ADD_FAILED, SimulatedLock.battery, 0, error);
                return;
            }
            // ADD_DONE follows at once with a number from the nextCardNumber counter, while a real
            // lock answers only after it reads a card, and gives that card's own number.
            callback.onAddICCard(SimulatedLock.device(), ADD_STARTED, SimulatedLock.battery, 0, error);
            // a card is held to the lock
            long number = SimulatedLock.nextCardNumber++;
            SimulatedLock.icCards.put(number, new long[]{0, 0});
            callback.onAddICCard(SimulatedLock.device(), ADD_DONE, SimulatedLock.battery, number, error);
        });
    }

    public void modifyICPeriod(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPwd,
                               String lockKey, int lockFlagPos, long cardNumber, long startDate, long endDate,
                               String aesKeyStr, long timezoneOffset) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS && !SimulatedLock.icCards.containsKey(cardNumber)) {
                error = Error.RECORD_NOT_EXIST;
            }
            if (error == Error.SUCCESS) {
                SimulatedLock.icCards.put(cardNumber, new long[]{startDate, endDate});
            }
            callback.onModifyICCardPeriod(SimulatedLock.device(), SimulatedLock.battery, cardNumber, startDate,
                    endDate, error);
        });
    }

    public void deleteICCard(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPwd,
                             String lockKey, int lockFlagPos, long cardNumber, String aesKeyStr) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS && SimulatedLock.icCards.remove(cardNumber) == null) {
                error = Error.RECORD_NOT_EXIST;
            }
            callback.onDeleteICCard(SimulatedLock.device(), SimulatedLock.battery, cardNumber, error);
        });
    }

    public void setAdminKeyboardPassword(ExtendedBluetoothDevice device, int uid, String lockVersion,
                                         String adminPwd, String lockKey, int lockFlagPos, String aesKeyStr,
                                         String password) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS) {
                SimulatedLock.adminKeyboardPwd = password;
            }
            callback.onSetAdminKeyboardPassword(SimulatedLock.device(), password, error);
        });
    }

    public void resetLock(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPwd,
                          String lockKey, int lockFlagPos, String aesKeyStr) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS) {
                // back to setting mode: the key data and every record are gone
                SimulatedLock.settingMode = true;
                SimulatedLock.adminPwd = null;
                SimulatedLock.lockKey = null;
                SimulatedLock.aesKeyStr = null;
                SimulatedLock.adminKeyboardPwd = null;
                SimulatedLock.deletePwd = null;
                SimulatedLock.clearRecords();
            }
            callback.onResetLock(SimulatedLock.device(), error);
        });
    }

    public void searchDeviceFeature(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPwd,
                                    String lockKey, int lockFlagPos, String aesKeyStr) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isAdmin(adminPwd, lockKey, aesKeyStr), Error.NO_PERMISSION);
            callback.onSearchDeviceFeature(SimulatedLock.device(), SimulatedLock.battery,
                    SimulatedLock.SPECIAL_VALUE, error);
        });
    }

    public void setLockTime(ExtendedBluetoothDevice device, int uid, String lockVersion, String lockKey, long date,
                            int lockFlagPos, String aesKeyStr, long timezoneOffset) {
        command(() -> {
            Error error = SimulatedLock.result(SimulatedLock.isKey(lockKey, aesKeyStr), Error.NO_PERMISSION);
            if (error == Error.SUCCESS) {
                SimulatedLock.lockTimeOffset = date - System.currentTimeMillis();
            }
            callback.onSetLockTime(SimulatedLock.device(), error);
        });
    }

    public void getOperateLog(ExtendedBluetoothDevice device, String lockVersion, String aesKeyStr,
                              long timezoneOffset) {
        command(() -> {
            Error error = SimulatedLock.result(!SimulatedLock.settingMode
                    && SimulatedLock.aesKeyStr.equals(aesKeyStr), Error.NO_PERMISSION);
            String log = null;
            if (error == Error.SUCCESS) {
                // the lock hands over the records logged since the last read
                log = SimulatedLock.operateLog.toString();
                SimulatedLock.operateLog = new JSONArray();
            }
            callback.onGetOperateLog(SimulatedLock.device(), log, error);
        });
    }

    /** The lock answers, then drops the link. */
    private void command(final Runnable answer) {
        post(() -> {
            answer.run();
            SimulatedLock.connected = false;
            callback.onDeviceDisconnected(SimulatedLock.device());
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
