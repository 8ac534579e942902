// Stand-in for the TTLock BLE SDK (com.ttlock.bl.sdk, not served by any registry): the state of
// the one simulated lock the TTLockAPI stand-in talks to. Not a class of the SDK. The lock starts
// bound to the administrator below (a lock the property backend can hand out keys for); resetLock
// puts it back into setting mode, addAdministrator binds it to new key data.
// For tests: reset() restores the start state, setNextError(Error) makes the lock answer its next
// command with that failure, setClockDrift/clockDrift set and read how far the lock's clock is off,
// typeOnKeypad(password) is someone opening the lock with a password on its keypad, setInRange(false)
// takes the lock out of the phone's reach, so scans don't find it.
package com.ttlock.bl.sdk.api;

import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SimulatedLock {

    public static final String NAME = "S202_C0FFEE";
    public static final String MAC = "C0:FF:EE:00:00:01";
    /** As the lock reports it; the app keeps it dotted: "5.3.2.1.1". */
    public static final String LOCK_VERSION =
            "{\"protocolType\":\"5\",\"protocolVersion\":\"3\",\"scene\":\"2\",\"groupId\":\"1\",\"orgId\":\"1\"}";
    public static final String ADMIN_PWD = "sim-admin-pwd";
    public static final String LOCK_KEY = "sim-lock-key";
    public static final String AES_KEY_STR = "sim-aes-key";
    public static final String ADMIN_KEYBOARD_PWD = "1234567";
    public static final String DELETE_PWD = "7654321";

    static final String MODEL_NUM = "SIM-LOCK";
    static final String HARDWARE_REVISION = "1.0";
    static final String FIRMWARE_REVISION = "1.0.0";
    static final int SPECIAL_VALUE = 1;
    /** Operation log record type of an unlock by the app. */
    static final int RECORD_APP_UNLOCK = 1;
    /** Operation log record type of an unlock with a keypad password. */
    static final int RECORD_KEYPAD_UNLOCK = 4;

    static boolean settingMode;
    static boolean inRange;
    static boolean connected;
    static String adminPwd;
    static String lockKey;
    static String aesKeyStr;
    static String adminKeyboardPwd;
    static String deletePwd;
    static int battery;
    /** Lock clock minus phone clock, in milliseconds. */
    static long lockTimeOffset;
    /** Keyboard password -> {start, end}. */
    static final Map<String, long[]> keyboardPasswords = new HashMap<>();
    /** Fingerprint number -> {start, end} (0, 0 = permanent). */
    static final Map<Long, long[]> fingerPrints = new HashMap<>();
    /** IC card number -> {start, end} (0, 0 = permanent). */
    static final Map<Long, long[]> icCards = new HashMap<>();
    static long nextFingerPrintNumber;
    static long nextCardNumber;
    /** Records not yet read by getOperateLog. */
    static JSONArray operateLog;
    static int uniqueId;
    static Error nextError;

    static {
        reset();
    }

    private SimulatedLock() {
    }

    public static synchronized void reset() {
        settingMode = false;
        inRange = true;
        connected = false;
        adminPwd = ADMIN_PWD;
        lockKey = LOCK_KEY;
        aesKeyStr = AES_KEY_STR;
        adminKeyboardPwd = ADMIN_KEYBOARD_PWD;
        deletePwd = DELETE_PWD;
        battery = 90;
        lockTimeOffset = 0;
        clearRecords();
        nextFingerPrintNumber = 1;
        nextCardNumber = 3000000001L;
        uniqueId = 0;
        nextError = null;
    }

    /**
     * The lock answers its next command (not a connect) with this error instead of its own result.
     */
    public static synchronized void setNextError(Error error) {
        nextError = error;
    }

    public static synchronized void setInRange(boolean reachable) {
        inRange = reachable;
    }

    /** The lock's clock runs this many milliseconds ahead of the phone's (behind when negative). */
    public static synchronized void setClockDrift(long millis) {
        lockTimeOffset = millis;
    }

    public static synchronized long clockDrift() {
        return lockTimeOffset;
    }

    /**
     * Someone types this password on the keypad: the lock opens for its administrator keypad
     * password or a keypad password in its validity period, and logs the unlock.
     */
    public static synchronized boolean typeOnKeypad(String password) {
        long[] period = keyboardPasswords.get(password);
        long now = lockTime();
        boolean opens = !settingMode && (password.equals(adminKeyboardPwd)
                || period != null && period[0] <= now && now <= period[1]);
        if (opens) {
            log(RECORD_KEYPAD_UNLOCK, password);
        }
        return opens;
    }

    static void clearRecords() {
        keyboardPasswords.clear();
        fingerPrints.clear();
        icCards.clear();
        operateLog = new JSONArray();
    }

    static ExtendedBluetoothDevice device() {
        return new ExtendedBluetoothDevice(NAME, MAC, settingMode);
    }

    /** The result of a command: a pending forced error, else SUCCESS when allowed. */
    static synchronized Error result(boolean allowed, Error refusal) {
        Error forced = nextError;
        nextError = null;
        if (forced != null) {
            return forced;
        }
        return allowed ? Error.SUCCESS : refusal;
    }

    static boolean isKey(String lockKey, String aesKeyStr) {
        return !settingMode && SimulatedLock.lockKey.equals(lockKey) && SimulatedLock.aesKeyStr.equals(aesKeyStr);
    }

    static boolean isAdmin(String adminPwd, String lockKey, String aesKeyStr) {
        return isKey(lockKey, aesKeyStr) && SimulatedLock.adminPwd.equals(adminPwd);
    }

    static long lockTime() {
        return System.currentTimeMillis() + lockTimeOffset;
    }

    static void log(int recordType) {
        log(recordType, null);
    }

    /** Logs an operation; password is the keypad password used, if any. */
    static void log(int recordType, String password) {
        uniqueId++;
        try {
            operateLog.put(new JSONObject()
                    .put("recordType", recordType)
                    .put("uid", uniqueId)
                    .put("password", password)
                    .put("operateDate", lockTime()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds the lock to new key data. */
    static void bindNewAdmin() {
        settingMode = false;
        adminPwd = UUID.randomUUID().toString();
        lockKey = UUID.randomUUID().toString();
        aesKeyStr = UUID.randomUUID().toString();
        adminKeyboardPwd = digits();
        deletePwd = digits();
        clearRecords();
    }

    private static String digits() {
        return String.valueOf(1000000 + (int) (Math.random() * 9000000));
    }
}
