package com.fenlanor.bluetoothlock;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ttlock.bl.sdk.api.TTLockAPI;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.callback.SingleCallback;
import com.fenlanor.bluetoothlock.callback.TTLockCallBack;
import com.fenlanor.bluetoothlock.enumtype.Operation;
import com.fenlanor.bluetoothlock.model.BleSession;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;

/**
 * The constructor is private, so instances come only from getBluetoothManager. The API, context
 * and manager references are static, while the callback holder and the success flag belong to the
 * single instance.
 */
public class BluetoothLockManager {
    public static BleSession bleSession = BleSession.getInstance(Operation.UNLOCK, null);
    /**
     * Overwritten on every getBluetoothManager call, so initBluetoothLockManager and startService
     * build the API with the Context from the most recent call, not the first one.
     */
    public static Context context;
    /**
     * The single instance, created lazily by getBluetoothManager and kept for the life of the
     * process.
     */
    public static BluetoothLockManager bluetoothLockManager;
    /**
     * Null until initBluetoothLockManager or startService runs, and null again after
     * stopBTDeviceScan. The operation methods call it without a null check, so it must exist
     * before any of them runs.
     */
    public static TTLockAPI mTTLockAPI;
    /**
     * Set true by opendoor and opendoor_notbean right after a connect is issued. It is set false
     * just before a result is handed to a non-null openDoorCallBack, and no other method here
     * changes it.
     */
    public static boolean istimeoutstart = false;
    /**
     * Created once by initBluetoothLockManager and shared by every operation. Each operation
     * installs its own anonymous handlers on it around the command it starts.
     */
    public TTLockCallBack ttLockCallBack;
    /**
     * Result handlers set this true. A later connectfail or caught exception that finds it true
     * clears it and skips the failure report. Example: an unlock succeeds, so the flag is true;
     * the link then reports connectfail, so opendoorfail is not called and the flag goes back to
     * false.
     */
    public boolean isConnetSucc = false;

    private BluetoothLockManager() {
    }

    /**
     * The first call creates the instance under the class lock, so concurrent first calls still
     * yield one instance. Every call, first or not, overwrites the static context with con.
     */
    public static synchronized BluetoothLockManager getBluetoothManager(Context con) {
        if (bluetoothLockManager == null) {
            bluetoothLockManager = new BluetoothLockManager();
        }
        context = con;
        if (bluetoothLockManager == null) {
            throw new NullPointerException(" bluetoothLockManager is Null ");
        }
        return bluetoothLockManager;
    }

    /**
     * Call this after getBluetoothManager. The callback is created first because TTLockAPI is
     * built with it, and the BLE service starts when the API is created: first, and again after
     * stopBTDeviceScan dropped it.
     */
    public void initBluetoothLockManager() {
        if (ttLockCallBack == null) {
            ttLockCallBack = new TTLockCallBack();
        }
        // A repeated call while the API exists does nothing, so each API instance gets exactly one
        // startBleService call.
        if (mTTLockAPI == null) {
            mTTLockAPI = new TTLockAPI(context, ttLockCallBack);
            mTTLockAPI.startBleService(context);
        }
    }

    /**
     * start the bluetooth service
     */
    public void startService() {
        // Builds the API with whatever ttLockCallBack holds, and that is still null if
        // initBluetoothLockManager has never run. Run init first so the operation handlers are
        // attached to the API's listener.
        if (mTTLockAPI == null) {
            mTTLockAPI = new TTLockAPI(context, ttLockCallBack);
            mTTLockAPI.startBleService(context);
        }

    }

    /**
     * Ask the user to enable Bluetooth
     */
    public void applicationPermission(Activity activity) {
        // Does nothing when the API has not been created, so call initBluetoothLockManager before
        // asking the user to enable Bluetooth.
        if (mTTLockAPI != null) {
            mTTLockAPI.requestBleEnable(activity);
        }

    }

    /**
     * Start BT Device Scan
     */
    public void startBTDeviceScan() {
        // Discovered devices come back through the found-device handler that getBluetoothDevice
        // installs. Without an API this call does nothing and gives no sign of it.
        if (mTTLockAPI != null) {
            mTTLockAPI.startBTDeviceScan();
        }
    }

    /**
     * stop the bluetooth service
     */
    public void stopBTDeviceScan(Activity activity) {
        // Stops the whole BLE service, not only a scan, and nulls the API so the next
        // initBluetoothLockManager or startService builds a fresh one. Operation methods called
        // before that will find mTTLockAPI null.
        if (mTTLockAPI != null) {
            mTTLockAPI.stopBleService(activity);
            mTTLockAPI = null;
        }
    }

    /**
     * whether bluetooth is on?
     */
    public boolean isBTDeviceEnabled(Context context) {
        // Returns false whenever the API is absent, whatever the adapter's real state, so false
        // can also mean the manager was never initialised.
        boolean onoff = false;
        if (mTTLockAPI != null) {
            onoff = mTTLockAPI.isBLEEnabled(context);
        }
        return onoff;
    }

    /**
     * get the bluetooth device
     */
    public void getBluetoothDevice(final Context context, final BlueLockMangerCallBack.onFoundDeviceCallBack onFoundDeviceCallBack) {
        // Only installs the listener; discovery itself is started separately by startBTDeviceScan.
        // Each device reported by the callback is forwarded unchanged, or dropped when
        // onFoundDeviceCallBack is null.
        ttLockCallBack.setOnFoundDevice(new SingleCallback.onFoundDevice() {
            @Override
            public void foundsucc(ExtendedBluetoothDevice device) {
                if (onFoundDeviceCallBack != null) {
                    onFoundDeviceCallBack.findDevice(device);
                }
            }

        });
    }

    /**
     * add a locked device
     */
    public void addLockAdmin(final Context context, final ExtendedBluetoothDevice device, final BlueLockMangerCallBack.onaddLockAdminCallBack onaddLockAdminCallBack) {

        // Connects to the scanned device object, while the other operations connect by MAC string.
        // A throw from connect, including one caused by a null API, lands in the catch and is
        // reported as a connection failure.
        try {
            mTTLockAPI.connect(device);
            ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {
                @Override
                public void connectsucc(ExtendedBluetoothDevice device) {
                    // The administrator command is sent first, and its result listener is
                    // registered right after, both inside this connected handler.
                    mTTLockAPI.addAdministrator(device);
                    ttLockCallBack.setOnAddAdministrator(new SingleCallback.onAddAdministrator() {
                        @Override
                        public void onAddAdministrator(ExtendedBluetoothDevice device, String lockName, String lockMac, String lockVersion, String adminPs, String unlockKey, String longitude, long timestamp, String aesKeyStr, int timezoneRawOffset, String modelNum, String hardwareRevision, String firmwareRevision, com.ttlock.bl.sdk.entity.Error error) {

                            // Only Error.SUCCESS counts as success. Any other Error value is
                            // reported through addLockfail with that Error's own message, not a
                            // resource string.
                            if (error == com.ttlock.bl.sdk.entity.Error.SUCCESS) {
                                // Every value reported with the result is handed to the caller
                                // unchanged and in the same order.
                                onaddLockAdminCallBack.addLocksucc(device, lockName, lockMac, lockVersion, adminPs, unlockKey, longitude, timestamp, aesKeyStr, timezoneRawOffset, modelNum, hardwareRevision, firmwareRevision);
                            } else {
                                if (onaddLockAdminCallBack != null) {
                                    onaddLockAdminCallBack.addLockfail(error.getErrorMsg());
                                }
                            }
                        }
                    });
                }

                @Override
                public void connectfail(ExtendedBluetoothDevice device) {
                    // Unlike every other operation here, this path never reads isConnetSucc. Each
                    // connection failure is reported, even one that follows a successful add.
                    if (onaddLockAdminCallBack != null) {
                        onaddLockAdminCallBack.addLockfail(context.getResources().getString(R.string.bluetoothconnectionfailure));
                    }
                }
            });
        } catch (Exception err) {
            if (onaddLockAdminCallBack != null) {
                onaddLockAdminCallBack.addLockfail(context.getResources().getString(R.string.bluetoothconnectionfailure));
            }
        }
    }


    /**
     * unlocked
     */
    public void opendoor(final Context context, final BluetoothLockBean key, final BlueLockMangerCallBack.onOpenDoorCallBack openDoorCallBack) {
        try {
            // Connects by the stored MAC. The unlock command is not sent until the connected
            // handler below runs.
            mTTLockAPI.connect(key.getLock_mac());
            // Marks an unlock as in progress. Each path below that reports to a non-null
            // openDoorCallBack clears it first.
            istimeoutstart = true;
            ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {

                @Override
                public void connectsucc(ExtendedBluetoothDevice device) {
                    // The timestamp is read when the connection succeeds, not when opendoor was
                    // called. The version, passwords, lock key and AES key string come from the
                    // key, and the null device and fixed numbers are passed as written.
                    mTTLockAPI.unlockByAdministrator(null,
                            0,
                            key.getLock_version(),
                            key.getLock_admin_pwd(),
                            key.getLock_key(),
                            0,
                            System.currentTimeMillis(),
                            key.getAes_key_str(),
                            -1);

                }

                @Override
                public void connectfail(ExtendedBluetoothDevice device) {

                    // After a successful unlock, isConnetSucc is true, so a connection failure
                    // only resets the flag. Otherwise the failure is reported with the
                    // connection-failure text and istimeoutstart is cleared.
                    if (!isConnetSucc) {
                        if (openDoorCallBack != null) {
                            istimeoutstart = false;
                            openDoorCallBack.opendoorfail(context.getResources().getString(R.string.bluetoothconnectionfailure));
                        }
                    } else {
                        isConnetSucc = false;
                    }
                }

            });

            ttLockCallBack.setOnUnlockListeners(new SingleCallback.onUnLock() {

                @Override
                public void unlocksucc() {
                    // The flag is set before notifying, so a connectfail arriving afterwards is
                    // absorbed instead of being reported as a failure.
                    isConnetSucc = true;

                    if (openDoorCallBack != null) {
                        istimeoutstart = false;
                        openDoorCallBack.opendoorsucc();
                    }
                }


                @Override
                public void unlockfail() {
                    // A rejection by the lock is reported with the same connection-failure text as
                    // a failed connection, so the message alone does not tell the two cases apart.
                    if (openDoorCallBack != null) {
                        istimeoutstart = false;
                        openDoorCallBack.opendoorfail(context.getResources().getString(R.string.bluetoothconnectionfailure));
                    }
                }
            });
        } catch (Exception e) {
            // Mirrors connectfail. If an earlier success left isConnetSucc true, this exception is
            // not reported and the flag is cleared, so the caller gets no callback at all.
            if (!isConnetSucc) {
                if (openDoorCallBack != null) {
                    istimeoutstart = false;
                    openDoorCallBack.opendoorfail(context.getResources().getString(R.string.bluetoothconnectionfailure));
                }
            } else {
                isConnetSucc = false;
            }
        }

    }

    /**
     * unlocked Not Bean
     */
    public void opendoor_notbean(final Context context, final String Lock_version, final String Lock_admin_pwd, final String Lock_key, final String Aes_key_str, String lockMac, final BlueLockMangerCallBack.onOpenDoorCallBack openDoorCallBack) {

        // A null or empty MAC ends the call with no connect and no callback, so the caller has to
        // handle that case itself.
        if (TextUtils.isEmpty(lockMac)) {
            return;
        }

        try {
            // Follows the same connect, unlock and report path as opendoor, including the
            // istimeoutstart handling, but takes the key values from separate string parameters
            // instead of a BluetoothLockBean.
            mTTLockAPI.connect(lockMac);
            istimeoutstart = true;
            ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {

                @Override
                public void connectsucc(ExtendedBluetoothDevice device) {
                    // Lock_version, Lock_admin_pwd, Lock_key and Aes_key_str fill the same
                    // argument slots, in the same order, that opendoor fills from the bean's
                    // getters.
                    mTTLockAPI.unlockByAdministrator(null,
                            0,
                            Lock_version,
                            Lock_admin_pwd,
                            Lock_key,
                            0,
                            System.currentTimeMillis(),
                            Aes_key_str,
                            -1);

                }

                @Override
                public void connectfail(ExtendedBluetoothDevice device) {

                    if (!isConnetSucc) {
                        if (openDoorCallBack != null) {
                            istimeoutstart = false;
                            openDoorCallBack.opendoorfail(context.getResources().getString(R.string.bluetoothconnectionfailure));
                        }
                    } else {
                        isConnetSucc = false;
                    }
                }

            });

            ttLockCallBack.setOnUnlockListeners(new SingleCallback.onUnLock() {

                @Override
                public void unlocksucc() {
                    isConnetSucc = true;

                    if (openDoorCallBack != null) {
                        istimeoutstart = false;
                        openDoorCallBack.opendoorsucc();
                    }
                }


                @Override
                public void unlockfail() {
                    if (openDoorCallBack != null) {
                        istimeoutstart = false;
                        openDoorCallBack.opendoorfail(context.getResources().getString(R.string.bluetoothconnectionfailure));
                    }
                }
            });
        } catch (Exception e) {
            if (!isConnetSucc) {
                if (openDoorCallBack != null) {
                    istimeoutstart = false;
                    openDoorCallBack.opendoorfail(context.getResources().getString(R.string.bluetoothconnectionfailure));
                }
            } else {
                isConnetSucc = false;
            }
        }

    }


    /**
     * Add fingerprint
     */
    public void addFinger(final Context mContext, final BluetoothLockBean key, final BlueLockMangerCallBack.onaddFingerCallBack onaddFingerCallBack) {

        // When the lock is already connected, the command is sent at once with no connect step.
        // Otherwise it waits for the connected handler. Either way the result listener below is
        // registered only after this branch has run.
        if (mTTLockAPI.isConnected(key.getLock_mac())) {
            mTTLockAPI.addFingerPrint(null,
                    0,
                    key.getLock_version(),
                    key.getLock_admin_pwd(),
                    key.getLock_key(),
                    0,
                    key.getAes_key_str());
        } else {
            try {
                // Connection problems in this method are reported with the cannot-find-device
                // text, while the unlock methods use the connection-failure text.
                mTTLockAPI.connect(key.getLock_mac());
                ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {
                    @Override
                    public void connectsucc(ExtendedBluetoothDevice device) {
                        mTTLockAPI.addFingerPrint(null,
                                0,
                                key.getLock_version(),
                                key.getLock_admin_pwd(),
                                key.getLock_key(),
                                0,
                                key.getAes_key_str());
                    }

                    @Override
                    public void connectfail(ExtendedBluetoothDevice device) {
                        // A connection failure that follows any earlier successful operation only
                        // clears the shared flag, so onaddFingerCallBack hears nothing in that
                        // case.
                        if (!isConnetSucc) {
                            if (onaddFingerCallBack != null) {
                                onaddFingerCallBack.addFingerfail(mContext.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            isConnetSucc = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (!isConnetSucc) {
                    if (onaddFingerCallBack != null) {
                        onaddFingerCallBack.addFingerfail(mContext.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    isConnetSucc = false;
                }
            }
        }

        // Registered on both branches, so the outcome reported by the lock reaches
        // onaddFingerCallBack whether or not a connect was needed.
        ttLockCallBack.setonaddFinger(new SingleCallback.addFinger() {
            @Override
            public void addFingersucc(int fingerType, long fignerNumber) {
                // Marks success for the shared flag, then passes the fingerprint type and number
                // from the lock to the caller unchanged.
                isConnetSucc = true;
                if (onaddFingerCallBack != null) {
                    onaddFingerCallBack.addFingersucc(fingerType, fignerNumber);
                }
            }

            @Override
            public void addFingerfail() {
                if (onaddFingerCallBack != null) {
                    // A failure reported by the lock uses the entry-failure text, which differs
                    // from the cannot-find-device text used for connection problems. The message
                    // therefore shows which stage failed.
                    onaddFingerCallBack.addFingerfail(mContext.getResources().getString(R.string.entryfailure));
                }
            }
        });

    }


    /**
     * Change the effective fingerprint time period
     */
    public void ModifyFinger(final Context mContext, final BluetoothLockBean key, final long fingerno, final long starttime, final long endtime, final BlueLockMangerCallBack.onmodifyFingerCallBack onmodifyFingerCallBack) {

        // Uses the same already-connected shortcut as addFinger. fingerno selects the fingerprint,
        // and starttime and endtime are forwarded unchanged as its new period; nothing here checks
        // that start comes before end.
        if (mTTLockAPI.isConnected(key.getLock_mac())) {
            mTTLockAPI.modifyFingerPrintPeriod(null,
                    0,
                    key.getLock_version(),
                    key.getLock_admin_pwd(),
                    key.getLock_key(),
                    0, fingerno, starttime, endtime,
                    key.getAes_key_str(),
                    -1);
        } else {
            try {
                mTTLockAPI.connect(key.getLock_mac());
                ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {

                    @Override
                    public void connectsucc(ExtendedBluetoothDevice device) {
                        mTTLockAPI.modifyFingerPrintPeriod(null,
                                0,
                                key.getLock_version(),
                                key.getLock_admin_pwd(),
                                key.getLock_key(),
                                0, fingerno, starttime, endtime,
                                key.getAes_key_str(),
                                -1);

                    }

                    @Override
                    public void connectfail(ExtendedBluetoothDevice device) {
                        if (!isConnetSucc) {
                            if (onmodifyFingerCallBack != null) {
                                onmodifyFingerCallBack.modifyFingerfail(mContext.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            isConnetSucc = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (!isConnetSucc) {
                    if (onmodifyFingerCallBack != null) {
                        onmodifyFingerCallBack.modifyFingerfail(mContext.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    isConnetSucc = false;
                }
            }
        }

        ttLockCallBack.setonModifyFinger(new SingleCallback.modifyFinger() {
            @Override
            public void modifyFingersucc() {
                isConnetSucc = true;
                if (onmodifyFingerCallBack != null) {
                    onmodifyFingerCallBack.modifyFingersucc();
                }
            }

            @Override
            public void modifyFingerfail() {
                if (onmodifyFingerCallBack != null) {
                    onmodifyFingerCallBack.modifyFingerfail(mContext.getResources().getString(R.string.entryfailure));
                }
            }
        });
    }

    /**
     * Delete the fingerprint
     */
    public void deletFinger(final Context mContext, final BluetoothLockBean key, final long fingerno, final BlueLockMangerCallBack.ondeletFingerCallBack ondeletFingerCallBack) {

        // Same shortcut and listener pattern as addFinger, with fingerno naming the fingerprint to
        // remove. A failure reported by the lock is given the delete-failed text.
        if (mTTLockAPI.isConnected(key.getLock_mac())) {
            mTTLockAPI.deleteFingerPrint(null,
                    0,
                    key.getLock_version(),
                    key.getLock_admin_pwd(),
                    key.getLock_key(),
                    0,
                    fingerno,
                    key.getAes_key_str());
        } else {
            try {
                mTTLockAPI.connect(key.getLock_mac());
                ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {

                    @Override
                    public void connectsucc(ExtendedBluetoothDevice device) {
                        mTTLockAPI.deleteFingerPrint(null,
                                0,
                                key.getLock_version(),
                                key.getLock_admin_pwd(),
                                key.getLock_key(),
                                0,
                                fingerno,
                                key.getAes_key_str());
                    }

                    @Override
                    public void connectfail(ExtendedBluetoothDevice device) {
                        if (!isConnetSucc) {
                            if (ondeletFingerCallBack != null) {
                                ondeletFingerCallBack.deletFingerfail(mContext.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            isConnetSucc = false;
                        }
                    }
                });
            } catch (Exception e) {
                // A caught exception is reported only if isConnetSucc is false. Otherwise the flag
                // is reset and the caller gets no callback.
                if (!isConnetSucc) {
                    if (ondeletFingerCallBack != null) {
                        ondeletFingerCallBack.deletFingerfail(mContext.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    isConnetSucc = false;
                }
            }
        }

        ttLockCallBack.setondeleteFinger(new SingleCallback.deleteFinger() {
            @Override
            public void deleteFingersucc() {
                isConnetSucc = true;
                if (ondeletFingerCallBack != null) {
                    ondeletFingerCallBack.deletFingersucc();
                }
            }

            @Override
            public void deleteFingerfail() {
                if (ondeletFingerCallBack != null) {
                    ondeletFingerCallBack.deletFingerfail(mContext.getResources().getString(R.string.deletefailed));
                }
            }
        });
    }

    /**
     * Add a time-limited password
     */
    public void addpassword(final Context mContext, final BluetoothLockBean key, final String password, final long stime, final long etime, final BlueLockMangerCallBack.onAddPasswordCallBack onAddPasswordCallBack) {

        // password, stime and etime are forwarded unchanged on both branches. The
        // already-connected branch passes a null device.
        if (mTTLockAPI.isConnected(key.getLock_mac())) {
            mTTLockAPI.addPeriodKeyboardPassword(null,
                    0,
                    key.getLock_version(),
                    key.getLock_admin_pwd(),
                    key.getLock_key(),
                    0,
                    password,
                    stime,
                    etime,
                    key.getAes_key_str(),
                    -1);
        } else {
            try {
                mTTLockAPI.connect(key.getLock_mac());
                ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {
                    @Override
                    public void connectsucc(ExtendedBluetoothDevice device) {
                        // This branch passes the device handed to connectsucc, where the
                        // already-connected branch above passes null.
                        mTTLockAPI.addPeriodKeyboardPassword(device,
                                0,
                                key.getLock_version(),
                                key.getLock_admin_pwd(),
                                key.getLock_key(),
                                0,
                                password,
                                stime,
                                etime,
                                key.getAes_key_str(),
                                -1);
                    }

                    @Override
                    public void connectfail(ExtendedBluetoothDevice device) {
                        if (!isConnetSucc) {
                            if (onAddPasswordCallBack != null) {
                                onAddPasswordCallBack.addpasswordfail(mContext.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            isConnetSucc = false;
                        }

                    }

                });
            } catch (Exception e) {
                //can not connect
                if (!isConnetSucc) {
                    if (onAddPasswordCallBack != null) {
                        onAddPasswordCallBack.addpasswordfail(mContext.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    isConnetSucc = false;
                }
            }

        }

        // Registered after either branch, as in addFinger. A failure reported by the lock gets the
        // add-password-failure text.
        ttLockCallBack.setOnAddPasswordListeners(new SingleCallback.onAddPassword() {

            @Override
            public void addPasswordsucc() {
                isConnetSucc = true;
                if (onAddPasswordCallBack != null) {
                    onAddPasswordCallBack.addpasswordsucc();
                }
            }

            @Override
            public void addPasswordfail() {
                if (onAddPasswordCallBack != null) {
                    onAddPasswordCallBack.addpasswordfail(mContext.getResources().getString(R.string.addpwdfail));
                }
            }
        });
    }

    /**
     * Delete a password
     */
    public void deletpassword(final Context mContext, final BluetoothLockBean key, final String password, final BlueLockMangerCallBack.onDeletPasswordCallBack onDeletPasswordCallBack) {

        // Always connects, with no already-connected shortcut. Both listeners are registered
        // inside the try, so if connect throws, no delete listener is installed and only the catch
        // reports.
        try {
            mTTLockAPI.connect(key.getLock_mac());
            ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {
                @Override
                public void connectsucc(ExtendedBluetoothDevice device) {
                    // The password string names the entry to delete. The connected device is
                    // passed through together with the key's values.
                    mTTLockAPI.deleteOneKeyboardPassword(device,
                            0,
                            key.getLock_version(),
                            key.getLock_admin_pwd(),
                            key.getLock_key(),
                            0,
                            0,
                            password,
                            key.getAes_key_str());
                }

                @Override
                public void connectfail(ExtendedBluetoothDevice device) {
                    if (!isConnetSucc) {
                        if (onDeletPasswordCallBack != null) {
                            onDeletPasswordCallBack.deletpasswordfail(mContext.getResources().getString(R.string.canotfinddevice));
                        }
                    } else {
                        isConnetSucc = false;
                    }


                }


            });

            ttLockCallBack.setOnDeletePasswordListeners(new SingleCallback.onDeletePassword() {

                @Override
                public void deletesucc() {
                    isConnetSucc = true;
                    if (onDeletPasswordCallBack != null) {
                        onDeletPasswordCallBack.deletpasswordsucc();
                    }
                }

                @Override
                public void deletefail() {
                    if (onDeletPasswordCallBack != null) {
                        onDeletPasswordCallBack.deletpasswordfail(mContext.getResources().getString(R.string.deletepwdfail));
                    }
                }
            });
        } catch (Exception e) {

            if (!isConnetSucc) {
                if (onDeletPasswordCallBack != null) {
                    onDeletPasswordCallBack.deletpasswordfail(mContext.getResources().getString(R.string.canotfinddevice));
                }
            } else {
                isConnetSucc = false;
            }
        }
    }

    /**
     * Add IC card
     */
    public void addICcard(final Context mContext, final BluetoothLockBean key, final BlueLockMangerCallBack.onaddICcardCallBack onaddICcardCallBack) {

        // Card enrolment follows the addFinger pattern: the command goes out at once when the lock
        // is connected, otherwise after connect, and the result listener is registered afterwards.
        if (mTTLockAPI.isConnected(key.getLock_mac())) {
            mTTLockAPI.addICCard(null,
                    0,
                    key.getLock_version(),
                    key.getLock_admin_pwd(),
                    key.getLock_key(),
                    0,
                    key.getAes_key_str());
        } else {
            try {
                mTTLockAPI.connect(key.getLock_mac());
                ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {
                    @Override
                    public void connectsucc(ExtendedBluetoothDevice device) {
                        mTTLockAPI.addICCard(null,
                                0,
                                key.getLock_version(),
                                key.getLock_admin_pwd(),
                                key.getLock_key(),
                                0,
                                key.getAes_key_str());
                    }

                    @Override
                    public void connectfail(ExtendedBluetoothDevice device) {
                        if (!isConnetSucc) {
                            if (onaddICcardCallBack != null) {
                                onaddICcardCallBack.addICcardfail(mContext.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            isConnetSucc = false;
                        }
                    }
                });
            } catch (Exception e) {

                if (!isConnetSucc) {
                    if (onaddICcardCallBack != null) {
                        onaddICcardCallBack.addICcardfail(mContext.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    isConnetSucc = false;
                }
            }
        }

        ttLockCallBack.setOnAddICcardListeners(new SingleCallback.onaddICcard() {
            @Override
            public void addICcardsucc(int cardType, long cardNumber) {
                // The card type and number reported by the lock are passed to the caller
                // unchanged, after the shared success flag is set.
                isConnetSucc = true;
                if (onaddICcardCallBack != null) {
                    onaddICcardCallBack.addICcardsucc(cardType, cardNumber);
                }
            }

            @Override
            public void addICcardfail() {
                if (onaddICcardCallBack != null) {
                    onaddICcardCallBack.addICcardfail(mContext.getResources().getString(R.string.entryfailure));
                }
            }
        });
    }

    /**
     * Change the effective IC card time period
     */
    public void modifyICcard(final Context mContext, final BluetoothLockBean key, final long cardno, final long starttime, final long endtime, final BlueLockMangerCallBack.onmodifyICcardCallBack onmodifyICcardCallBack) {

        // cardno selects the card, and starttime and endtime are forwarded unchanged as its new
        // period. A failure reported by the lock gets the modify-failure text.
        if (mTTLockAPI.isConnected(key.getLock_mac())) {
            mTTLockAPI.modifyICPeriod(null,
                    0,
                    key.getLock_version(),
                    key.getLock_admin_pwd(),
                    key.getLock_key(),
                    0, cardno, starttime, endtime,
                    key.getAes_key_str(),
                    -1);
        } else {
            try {
                mTTLockAPI.connect(key.getLock_mac());
                ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {
                    @Override
                    public void connectsucc(ExtendedBluetoothDevice device) {
                        mTTLockAPI.modifyICPeriod(null,
                                0,
                                key.getLock_version(),
                                key.getLock_admin_pwd(),
                                key.getLock_key(),
                                0, cardno, starttime, endtime,
                                key.getAes_key_str(),
                                -1);
                    }

                    @Override
                    public void connectfail(ExtendedBluetoothDevice device) {
                        if (!isConnetSucc) {
                            if (onmodifyICcardCallBack != null) {
                                onmodifyICcardCallBack.modifyICcardfail(mContext.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            isConnetSucc = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (!isConnetSucc) {
                    if (onmodifyICcardCallBack != null) {
                        onmodifyICcardCallBack.modifyICcardfail(mContext.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    isConnetSucc = false;
                }
            }
        }

        ttLockCallBack.setOnModifyICcardListeners(new SingleCallback.onmodifyICcard() {
            @Override
            public void modifysucc() {
                isConnetSucc = true;
                if (onmodifyICcardCallBack != null) {
                    onmodifyICcardCallBack.modifyICcardsucc();
                }
            }

            @Override
            public void modifyfail() {
                if (onmodifyICcardCallBack != null) {
                    onmodifyICcardCallBack.modifyICcardfail(mContext.getResources().getString(R.string.modifyfail));
                }
            }
        });
    }

    /**
     * Delete the IC card
     */
    public void deletICcard(final Context mContext, final BluetoothLockBean key, final long cardno, final BlueLockMangerCallBack.ondeletICCardCallBack ondeletICCardCallBack) {

        // Removes the card numbered cardno, using the same shortcut and listener pattern as
        // deletFinger.
        if (mTTLockAPI.isConnected(key.getLock_mac())) {
            mTTLockAPI.deleteICCard(null,
                    0,
                    key.getLock_version(),
                    key.getLock_admin_pwd(),
                    key.getLock_key(),
                    0,
                    cardno,
                    key.getAes_key_str());
        } else {
            try {
                mTTLockAPI.connect(key.getLock_mac());
                ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {
                    @Override
                    public void connectsucc(ExtendedBluetoothDevice device) {
                        mTTLockAPI.deleteICCard(null,
                                0,
                                key.getLock_version(),
                                key.getLock_admin_pwd(),
                                key.getLock_key(),
                                0,
                                cardno,
                                key.getAes_key_str());
                    }

                    @Override
                    public void connectfail(ExtendedBluetoothDevice device) {
                        if (!isConnetSucc) {
                            if (ondeletICCardCallBack != null) {
                                ondeletICCardCallBack.deletICCardfail(mContext.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            isConnetSucc = false;
                        }
                    }

                });

            } catch (Exception e) {
                if (!isConnetSucc) {
                    if (ondeletICCardCallBack != null) {
                        ondeletICCardCallBack.deletICCardfail(mContext.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    isConnetSucc = false;
                }
            }
        }

        ttLockCallBack.setOndeleteICCardListeners(new SingleCallback.deleteICCard() {
            @Override
            public void deleteICCardsucc() {
                isConnetSucc = true;
                if (ondeletICCardCallBack != null) {
                    ondeletICCardCallBack.deletICCardsucc();
                }
            }

            @Override
            public void deleteICCardfail() {
                if (ondeletICCardCallBack != null) {
                    ondeletICCardCallBack.deletICCardfail(mContext.getResources().getString(R.string.deletefailed));
                }
            }
        });

    }

    /**
     * Set administrator password
     */
    public void setAdminPassword(final Context mContext, final BluetoothLockBean key, final String pwd, final BlueLockMangerCallBack.onsetAdminPasswordCallBack onsetAdminPasswordCallBack) {

        // pwd is sent as the new administrator keypad password, placed after the AES key string in
        // the argument order. It is sent together with the key's stored admin password.
        if (mTTLockAPI.isConnected(key.getLock_mac())) {
            mTTLockAPI.setAdminKeyboardPassword(null,
                    0,
                    key.getLock_version(),
                    key.getLock_admin_pwd(),
                    key.getLock_key(),
                    0,
                    key.getAes_key_str(),
                    pwd);
        } else {
            try {
                mTTLockAPI.connect(key.getLock_mac());
                ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {
                    @Override
                    public void connectsucc(ExtendedBluetoothDevice device) {
                        mTTLockAPI.setAdminKeyboardPassword(null,
                                0,
                                key.getLock_version(),
                                key.getLock_admin_pwd(),
                                key.getLock_key(),
                                0,
                                key.getAes_key_str(),
                                pwd);
                    }

                    @Override
                    public void connectfail(ExtendedBluetoothDevice device) {
                        if (!isConnetSucc) {
                            if (onsetAdminPasswordCallBack != null) {
                                onsetAdminPasswordCallBack.addAdminPasswordfail(mContext.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            isConnetSucc = false;
                        }
                    }
                });
            } catch (Exception e) {

                if (!isConnetSucc) {
                    if (onsetAdminPasswordCallBack != null) {
                        onsetAdminPasswordCallBack.addAdminPasswordfail(mContext.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    isConnetSucc = false;
                }
            }
        }

        ttLockCallBack.setOnAdminKeyboardPasswordListeners(new SingleCallback.onAdminPassword() {
            @Override
            public void adminPasswordsucc(String adminPassword) {
                // The success callback receives the password string reported back with the result,
                // not the pwd argument, and passes it to the caller.
                isConnetSucc = true;
                if (onsetAdminPasswordCallBack != null) {
                    onsetAdminPasswordCallBack.addAdminPasswordsucc(adminPassword);
                }
            }

            @Override
            public void adminPasswordfail() {
                if (onsetAdminPasswordCallBack != null) {
                    onsetAdminPasswordCallBack.addAdminPasswordfail(mContext.getResources().getString(R.string.modifyfail));
                }
            }
        });
    }


    /**
     * Remove the binding (recover the original configuration)
     */
    public void setResetLock(final Context mContext, final BluetoothLockBean key, final BlueLockMangerCallBack.onResetLockCallBack onResetLockCallBack) {

        // Resets the lock using the same shortcut and listener pattern. A failure reported by the
        // lock gets the remove-binding-failure text.
        if (mTTLockAPI.isConnected(key.getLock_mac())) {
            mTTLockAPI.resetLock(null,
                    0,
                    key.getLock_version(),
                    key.getLock_admin_pwd(),
                    key.getLock_key(),
                    0,
                    key.getAes_key_str());

        } else {
            try {
                mTTLockAPI.connect(key.getLock_mac());
                ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {
                    @Override
                    public void connectsucc(ExtendedBluetoothDevice device) {
                        mTTLockAPI.resetLock(null,
                                0,
                                key.getLock_version(),
                                key.getLock_admin_pwd(),
                                key.getLock_key(),
                                0,
                                key.getAes_key_str());
                    }

                    @Override
                    public void connectfail(ExtendedBluetoothDevice device) {
                        if (!isConnetSucc) {
                            if (onResetLockCallBack != null) {
                                onResetLockCallBack.resetLockfail(mContext.getResources().getString(R.string.canotfinddevice));
                            }
                        } else {
                            isConnetSucc = false;
                        }
                    }
                });


            } catch (Exception e) {
                if (!isConnetSucc) {
                    if (onResetLockCallBack != null) {
                        onResetLockCallBack.resetLockfail(mContext.getResources().getString(R.string.canotfinddevice));
                    }
                } else {
                    isConnetSucc = false;
                }
            }
        }

        ttLockCallBack.setOnResetLockListeners(new SingleCallback.onresetLock() {
            @Override
            public void resetLocksucc() {
                isConnetSucc = true;
                if (onResetLockCallBack != null) {
                    onResetLockCallBack.resetLocksucc();
                }
            }

            @Override
            public void resetLockfail() {
                // Only a failure reported by the lock gets this text. Connection failures above
                // use the cannot-find-device text.
                if (onResetLockCallBack != null) {
                    onResetLockCallBack.resetLockfail(mContext.getResources().getString(R.string.removebindingfail));
                }
            }
        });
    }

    /**
     * Get lock battery
     */
    public void getLockBattery(final Context mContext, final BluetoothLockBean key, final BlueLockMangerCallBack.onSearchDeviceFeatureCallBack onSearchDeviceFeatureCallBack) {

        // Always connects first, like deletpassword, and registers both listeners inside the try.
        // The battery level comes from a device feature query sent once the connection succeeds.
        try {
            mTTLockAPI.connect(key.getLock_mac());
            ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {

                @Override
                public void connectsucc(ExtendedBluetoothDevice device) {
                    mTTLockAPI.searchDeviceFeature(null,
                            0,
                            key.getLock_version(),
                            key.getLock_admin_pwd(),
                            key.getLock_key(),
                            0,
                            key.getAes_key_str());
                }

                @Override
                public void connectfail(ExtendedBluetoothDevice device) {
                    if (!isConnetSucc) {
                        if (onSearchDeviceFeatureCallBack != null) {
                            onSearchDeviceFeatureCallBack.searchDeviceFeaturefail(mContext.getResources().getString(R.string.canotfinddevice));
                        }
                    } else {
                        isConnetSucc = false;
                    }
                }

            });
            ttLockCallBack.setOnSearchDeviceFeatureListeners(new SingleCallback.onSearchDeviceFeatureLock() {
                @Override
                public void onSearchDeviceFeatureLocksucc(int lockFeatureValue, int battery) {
                    // Sets the shared flag, then forwards the feature value and the battery
                    // reading from the lock unchanged, in that order.
                    isConnetSucc = true;
                    if (onSearchDeviceFeatureCallBack != null) {
                        onSearchDeviceFeatureCallBack.searchDeviceFeaturesucc(lockFeatureValue, battery);
                    }
                }

                @Override
                public void onSearchDeviceFeatureLockfail() {
                    if (onSearchDeviceFeatureCallBack != null) {
                        // A failed query uses the electricity-access failure text. Connection
                        // problems use the cannot-find-device text.
                        onSearchDeviceFeatureCallBack.searchDeviceFeaturefail(mContext.getResources().getString(R.string.accesselectricityfail));
                    }
                }


            });
        } catch (Exception e) {
            if (!isConnetSucc) {
                if (onSearchDeviceFeatureCallBack != null) {
                    onSearchDeviceFeatureCallBack.searchDeviceFeaturefail(mContext.getResources().getString(R.string.canotfinddevice));
                }
            } else {
                isConnetSucc = false;
            }
        }
    }


    /**
     * Set lock time
     */
    public void setLockTime(final Context mContext, final BluetoothLockBean key, final BlueLockMangerCallBack.onsetLockTimeCallBack onsetLockTimeCallBack) {
        // Always connects, then sets the lock clock to the phone's current time, read when the
        // connection succeeds and not when setLockTime was called.
        try {
            mTTLockAPI.connect(key.getLock_mac());
            ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {

                @Override
                public void connectsucc(ExtendedBluetoothDevice device) {
                    // Unlike the other commands, only the lock version, lock key and AES key
                    // string come from the key here; the admin password is not passed.
                    mTTLockAPI.setLockTime(null,
                            0,
                            key.getLock_version(),
                            key.getLock_key(),
                            System.currentTimeMillis(),
                            0,
                            key.getAes_key_str(),
                            -1);
                }


                @Override
                public void connectfail(ExtendedBluetoothDevice device) {
                    if (!isConnetSucc) {
                        if (onsetLockTimeCallBack != null) {
                            onsetLockTimeCallBack.setLockTimefail(mContext.getResources().getString(R.string.canotfinddevice));
                        }
                    } else {
                        isConnetSucc = false;
                    }
                }


            });

            ttLockCallBack.setTimeLockListeners(new SingleCallback.onsetTimeLock() {
                @Override
                public void setTimesucc() {
                    isConnetSucc = true;
                    if (onsetLockTimeCallBack != null) {
                        onsetLockTimeCallBack.setLockTimesucc();
                    }
                }

                @Override
                public void setTimefail() {
                    if (onsetLockTimeCallBack != null) {
                        onsetLockTimeCallBack.setLockTimefail(mContext.getResources().getString(R.string.setlocktimefail));
                    }
                }


            });
        } catch (Exception e) {
            if (!isConnetSucc) {
                if (onsetLockTimeCallBack != null) {
                    onsetLockTimeCallBack.setLockTimefail(mContext.getResources().getString(R.string.canotfinddevice));
                }
            } else {
                isConnetSucc = false;
            }
        }
    }

    /**
     * Get lock logs
     */
    public void getLockLog(final Context mContext, final BluetoothLockBean key, final BlueLockMangerCallBack.onGetLockLogCallBack onGetLockLogCallBack) {

        // Always connects, then requests the operation log using only the lock version and AES key
        // string from the key.
        try {
            mTTLockAPI.connect(key.getLock_mac());
            ttLockCallBack.setOnDeviceConnected(new SingleCallback.onDeviceConnected() {

                @Override
                public void connectsucc(ExtendedBluetoothDevice device) {
                    mTTLockAPI.getOperateLog(null, key.getLock_version(), key.getAes_key_str(), -1);
                }

                @Override
                public void connectfail(ExtendedBluetoothDevice device) {
                    if (!isConnetSucc) {
                        if (onGetLockLogCallBack != null) {
                            onGetLockLogCallBack.getLockLogfail(mContext.getResources().getString(R.string.canotfinddevice));
                        }
                    } else {
                        isConnetSucc = false;
                    }
                }

            });

            ttLockCallBack.setOnGetOperateLogListeners(new SingleCallback.onGetLockLog() {
                @Override
                public void onGetLockLogsucc(String response) {
                    isConnetSucc = true;
                    if (onGetLockLogCallBack != null) {
                        // The log arrives as one String and is handed to the caller without
                        // parsing.
                        onGetLockLogCallBack.getLockLogesucc(response);
                    }
                }

                @Override
                public void onGetLockLogfail() {
                    if (onGetLockLogCallBack != null) {
                        onGetLockLogCallBack.getLockLogfail(mContext.getResources().getString(R.string.getdatafail));
                    }
                }


            });
        } catch (Exception e) {
            // As in every method that uses the shared flag, a caught exception is reported only
            // when no earlier success left isConnetSucc set. Otherwise the flag is cleared with no
            // callback.
            if (!isConnetSucc) {
                if (onGetLockLogCallBack != null) {
                    onGetLockLogCallBack.getLockLogfail(mContext.getResources().getString(R.string.canotfinddevice));
                }
            } else {
                isConnetSucc = false;
            }
        }

    }
}
