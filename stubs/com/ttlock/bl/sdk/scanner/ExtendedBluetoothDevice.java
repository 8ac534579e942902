// Stand-in for the TTLock BLE SDK (com.ttlock.bl.sdk, not served by any registry): a lock seen by
// the scan, identified by its MAC address.
package com.ttlock.bl.sdk.scanner;

public class ExtendedBluetoothDevice {

    private final String name;
    private final String address;
    private boolean settingMode;

    public ExtendedBluetoothDevice(String name, String address, boolean settingMode) {
        this.name = name;
        this.address = address;
        this.settingMode = settingMode;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * True while the lock has no administrator and can be added.
     */
    public boolean isSettingMode() {
        return settingMode;
    }

    public void setSettingMode(boolean settingMode) {
        this.settingMode = settingMode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExtendedBluetoothDevice
                && address != null && address.equals(((ExtendedBluetoothDevice) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
