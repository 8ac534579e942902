/*
 * Lists the operations a Bluetooth lock session can be for; unlocking is the only one.
 */
package com.fenlanor.bluetoothlock.enumtype;

/**
 * The lock operation a BleSession is for.
 */
public enum Operation {
    UNLOCK
}
