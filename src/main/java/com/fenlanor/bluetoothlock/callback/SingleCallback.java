/*
 * Listener interfaces for single lock operations, one nested interface per operation. Unlike the
 * interfaces in BlueLockMangerCallBack, most failure methods here take no arguments and carry no
 * error message. onDeviceConnected reports the device on both outcomes. onAddAdministrator has a
 * single method that passes an SDK Error alongside the lock data instead of separate success and
 * failure methods. onFoundDevice has only a success method.
 */
package com.fenlanor.bluetoothlock.callback;

import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

public class SingleCallback {

    /**
     * 连接设备
     */
    public interface onDeviceConnected {

        /**
         * Both outcomes pass the device, so a listener handling several devices can tell which one
         * connected or failed.
         */
        void connectsucc(ExtendedBluetoothDevice device);

        void connectfail(ExtendedBluetoothDevice device);

    }

    public interface onFoundDevice {

        void foundsucc(ExtendedBluetoothDevice extendedBluetoothDevice);
    }


    /**
     * 添加管理员
     */
    public interface onAddAdministrator {

        /**
         * There is one method for every outcome. The listener must inspect the error argument to
         * decide between success and failure, because there is no separate failure method.
         */
        void onAddAdministrator(ExtendedBluetoothDevice extendedBluetoothDevice,
                                String name, String number, String lockMAc,
                                String electricQuantity, String uniqueld,
                                String noKeyPwd, long lockDate, String lockTime,
                                int lockType, String macAddress, String lockModle, String lockVersion,
                                com.ttlock.bl.sdk.entity.Error error);
    }
    /**
     * 开门
     *
     */
    public interface onUnLock {

        void unlocksucc();

        void unlockfail();

    }
    /**
     * 添加指纹
     */
    public interface addFinger {

        /**
         * Success passes an int named callbackType and a long named currentTime, while the failure
         * method has no arguments.
         */
        void addFingersucc( int callbackType, long currentTime);

        void addFingerfail();

    }
    /**
     * 修改指纹
     */

    public interface modifyFinger {

        void modifyFingersucc();

        void modifyFingerfail();

    }
    /**
     * 删除指纹
     */

    public interface deleteFinger {

        void deleteFingersucc();

        void deleteFingerfail();

    }
    /**
     * 删除IC
     */

    public interface deleteICCard {

        void deleteICCardsucc();

        void deleteICCardfail();

    }
    /**
     * 添加密码
     */
    public interface onAddPassword {

        void addPasswordsucc();

        void addPasswordfail();

    }
    /**
     * 删除密码
     */
    public interface onDeletePassword {

        void deletesucc();

        void deletefail();

    }
    /**
     * 添加电子卡
     */

    public interface onaddICcard {

        /**
         * This has the same argument shape as addFingersucc: an int callbackType and a long
         * currentTime.
         */
        void addICcardsucc(int callbackType, long currentTime);

        void addICcardfail();

    }
    /**
     * 修改电子卡
     */
    public interface onmodifyICcard {

        void modifysucc();

        void modifyfail();

    }
    /**
     * 设置管理员密码
     */
    public interface onAdminPassword {

        /**
         * Success returns the administrator password value as a string named number.
         */
        void adminPasswordsucc(String number);

        void adminPasswordfail();

    }
    /**
     * 重置门锁
     */
    public interface onresetLock {

        void resetLocksucc();

        void resetLockfail();

    }

    /**
     *搜索门锁功能
     */
    public interface onSearchDeviceFeatureLock {

        /**
         * Both values arrive as ints, with the parameter names electricQuantity and uniqueld.
         */
        void onSearchDeviceFeatureLocksucc(int electricQuantity,int  uniqueld);

        void onSearchDeviceFeatureLockfail();

    }
    /**
     *获取门锁操作日志
     */
    public interface onGetLockLog {

        void onGetLockLogsucc(String lockLog);

        void onGetLockLogfail();

    }
    /**
     * 设置门锁时间
     */
    public interface onsetTimeLock {

        void setTimesucc();

        void setTimefail();
    }
}
