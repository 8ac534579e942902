/*
 * Holds an operation and a lock's MAC address, both set by the getInstance factory. The private
 * constructor makes getInstance the only way to create one, and each call returns a new object.
 */
package com.fenlanor.bluetoothlock.model;

import com.fenlanor.bluetoothlock.enumtype.Operation;

/**
 * One Bluetooth session with a lock: the operation it is for and the lock's MAC address (null
 * while no lock is chosen).
 */
public class BleSession {

    private Operation operation;
    private String lockmac;

    private BleSession() {
    }

    public static BleSession getInstance(Operation operation, String lockmac) {
        BleSession bleSession = new BleSession();
        bleSession.operation = operation;
        bleSession.lockmac = lockmac;
        return bleSession;
    }
}
