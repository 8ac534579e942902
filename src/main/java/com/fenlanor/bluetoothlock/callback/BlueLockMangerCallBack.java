/*
 * Listener interfaces for the app's lock operations, one nested interface per operation. Most pair
 * a success method with a failure method that receives an error message string.
 * onAllkeyDataCallBack and onFoundDeviceCallBack have only a success method. Success methods
 * either take no arguments or carry the operation's result values, such as the key list, device
 * details, a fingerprint or card number, feature values or a log string.
 */
package com.fenlanor.bluetoothlock.callback;

import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;
import com.fenlanor.bluetoothlock.model.Key;

import java.util.List;

public class BlueLockMangerCallBack {
	/**
	 * 获取key
	 */
	public interface onAllkeyDataCallBack {
		/**
		 * 获取key成功
		 */
		void Allkeysucc(List<Key> key);
	}

	/**
	 * 搜索到lock
	 */
	public interface onFoundDeviceCallBack {
		/**
		 * This is called with each discovered device. The interface has no failure method, so scan
		 * errors are not delivered through it.
		 */
		void findDevice(ExtendedBluetoothDevice device);
	}

	/**
	 * 添加锁管理员
	 */
	public interface onaddLockAdminCallBack {

		/**
		 * All lock details gathered when adding the administrator arrive in this single call as
		 * separate arguments. A failure goes to addLockfail with only a message.
		 */
		void addLocksucc(ExtendedBluetoothDevice device,
                         String name, String number, String lockMAc,
                         String electricQuantity, String uniqueld,
                         String noKeyPwd, long lockDate, String lockTime,
                         int lockType, String macAddress, String lockModle, String lockVersion);

		void addLockfail(String errorMsg);
	}

	/**
	 * 开门
	 */
	public interface onOpenDoorCallBack {
		void opendoorsucc();

		void opendoorfail(String errorMsg);
	}

	/**
	 * 添加指纹
	 */
	public interface onaddFingerCallBack {
		/**
		 * Success carries a progress value together with the fingerprint number, unlike most other
		 * success methods here.
		 */
		void addFingersucc(int progress, long fingerprintNumber);

		void addFingerfail(String errorMsg);
	}

	/**
	 * 修改指纹
	 */
	public interface onmodifyFingerCallBack {
		void modifyFingersucc();

		void modifyFingerfail(String errorMsg);
	}

	/**
	 * 删除指纹
	 */
	public interface ondeletFingerCallBack {
		void deletFingersucc();

		void deletFingerfail(String errorMsg);
	}

	/**
	 * 删除iccard
	 */

	public interface ondeletICCardCallBack {
		void deletICCardsucc();

		void deletICCardfail(String errorMsg);
	}

	/**
	 * 添加密码
	 */
	public interface onAddPasswordCallBack {
		void addpasswordsucc();

		void addpasswordfail(String errorMsg);
	}

	/**
	 * 删除密码
	 */
	public interface onDeletPasswordCallBack {
		void deletpasswordsucc();

		void deletpasswordfail(String errorMsg);
	}

	/**
	 * 添加电子卡
	 */
	public interface onaddICcardCallBack {
		/**
		 * Success passes an int status alongside the card number.
		 */
		void addICcardsucc(int status, long cardNumber);

		void addICcardfail(String errorMsg);
	}

	/**
	 * 修改电子卡
	 */
	public interface onmodifyICcardCallBack {
		void modifyICcardsucc();

		void modifyICcardfail(String errorMsg);
	}

	/**
	 * 设置管理员密码
	 */

	public interface onsetAdminPasswordCallBack {

		/**
		 * Success hands back a single name string.
		 */
		void addAdminPasswordsucc(String name);

		void addAdminPasswordfail(String errorMsg);
	}

	/**
	 * 重置lock
	 */

	public interface onResetLockCallBack {

		void resetLocksucc();

		void resetLockfail(String errorMsg);
	}

	/**
	 * 搜索门锁功能
	 */
	public interface onSearchDeviceFeatureCallBack {

		/**
		 * Success reports two int values, named power and battery.
		 */
		void searchDeviceFeaturesucc(int power, int battery);

		void searchDeviceFeaturefail(String errorMsg);
	}

	/**
	 * 获取门锁操作日志
	 */
	public interface onGetLockLogCallBack {
		/**
		 * The log arrives as one string, not as parsed entries.
		 */
		void getLockLogesucc(String lockLog);

		void getLockLogfail(String errorMsg);
	}

	/**
	 * 设置门锁时间
	 */

	public interface onsetLockTimeCallBack {

		void setLockTimesucc();

		void setLockTimefail(String errorMsg);
	}
}
