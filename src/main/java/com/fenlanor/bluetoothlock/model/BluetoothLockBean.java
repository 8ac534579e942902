/*
 * Carries one lock's record (names, MAC, keys, passwords, versions, power fields, grant type and
 * time window) as strings plus a Long id, and flattens it into an Android Parcel so it can be
 * passed between components. writeToParcel and the Parcel constructor must walk the 22 string
 * fields in exactly the same order, because Parcel reads are positional. The id is never written
 * to the parcel, so a copy rebuilt from one has a null id.
 */
package com.fenlanor.bluetoothlock.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothLockBean implements Parcelable {
    private String lock_name;//锁的名称
    private String lock_uid;//锁的唯一id
    private String lock_alias;//锁的别名
    private String lock_power;//锁的电量
    private String lock_mac;//锁的地址
    private String lock_key;//锁的key
    /**
     * Held as text like the other key fields and travels in the parcel right after lock_key.
     */
    private String aes_key_str;
    private String lock_version;//锁的版本号
    private String lock_admin_pwd;//管理员密码
    private String lock_nokey_pwd;//无key密码
    private String lock_delete_pwd;//删除密码
    private String timestamp;//时间戳
    private String special_value;//特征值
    private String mdoel_num;//硬件号
    private String hardware_vision;//硬件版本号
    private String firmware_vision;//固件版本号
    private String power_updated_at;//电量更新时间
    private String uid;//电子锁数据库id

    /**
     * The grant fields are kept as raw strings; nothing in this class parses them or checks that
     * the start time precedes the end time.
     */
    private String ul_type;//授权类型
    private String ul_stime;//开始时间
    private String ul_etime;//结束时间
    private String is_manager;//管理员身份

    /**
     * A boxed Long so it can be null. It is null after the no-arg constructor and after
     * unparceling, since writeToParcel skips it.
     */
    private Long id;//数据库id

    public String getPower_updated_at() {
        return power_updated_at;
    }

    public void setPower_updated_at(String power_updated_at) {
        this.power_updated_at = power_updated_at;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLock_uid() {
        return lock_uid;
    }

    public void setLock_uid(String lock_uid) {
        this.lock_uid = lock_uid;
    }

    public String getLock_name() {
        return lock_name;
    }

    public void setLock_name(String lock_name) {
        this.lock_name = lock_name;
    }

    public String getLock_alias() {
        return lock_alias;
    }

    public void setLock_alias(String lock_alias) {
        this.lock_alias = lock_alias;
    }

    public String getLock_power() {
        return lock_power;
    }

    public void setLock_power(String lock_power) {
        this.lock_power = lock_power;
    }

    public String getLock_mac() {
        return lock_mac;
    }

    public void setLock_mac(String lock_mac) {
        this.lock_mac = lock_mac;
    }

    public String getLock_key() {
        return lock_key;
    }

    public void setLock_key(String lock_key) {
        this.lock_key = lock_key;
    }

    public String getAes_key_str() {
        return aes_key_str;
    }

    public void setAes_key_str(String aes_key_str) {
        this.aes_key_str = aes_key_str;
    }

    public String getLock_version() {
        return lock_version;
    }

    public void setLock_version(String lock_version) {
        this.lock_version = lock_version;
    }

    public String getLock_admin_pwd() {
        return lock_admin_pwd;
    }

    public void setLock_admin_pwd(String lock_admin_pwd) {
        this.lock_admin_pwd = lock_admin_pwd;
    }

    public String getLock_nokey_pwd() {
        return lock_nokey_pwd;
    }

    public void setLock_nokey_pwd(String lock_nokey_pwd) {
        this.lock_nokey_pwd = lock_nokey_pwd;
    }

    public String getLock_delete_pwd() {
        return lock_delete_pwd;
    }

    public void setLock_delete_pwd(String lock_delete_pwd) {
        this.lock_delete_pwd = lock_delete_pwd;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSpecial_value() {
        return special_value;
    }

    public void setSpecial_value(String special_value) {
        this.special_value = special_value;
    }

    public String getMdoel_num() {
        return mdoel_num;
    }

    public void setMdoel_num(String mdoel_num) {
        this.mdoel_num = mdoel_num;
    }

    public String getHardware_vision() {
        return hardware_vision;
    }

    public void setHardware_vision(String hardware_vision) {
        this.hardware_vision = hardware_vision;
    }

    public String getFirmware_vision() {
        return firmware_vision;
    }

    public void setFirmware_vision(String firmware_vision) {
        this.firmware_vision = firmware_vision;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUl_type() {
        return ul_type;
    }

    public void setUl_type(String ul_type) {
        this.ul_type = ul_type;
    }

    public String getUl_stime() {
        return ul_stime;
    }

    public void setUl_stime(String ul_stime) {
        this.ul_stime = ul_stime;
    }

    public String getUl_etime() {
        return ul_etime;
    }

    public void setUl_etime(String ul_etime) {
        this.ul_etime = ul_etime;
    }

    public String getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(String is_manager) {
        this.is_manager = is_manager;
    }

    /**
     * Leaves every field null, id included, so each getter returns null until its setter runs.
     */
    public BluetoothLockBean() {

    }

    /**
     * Rebuilds an instance by reading strings in the order writeToParcel wrote them, lock_name
     * first and lock_uid last. Adding or moving a field on one side but not the other shifts every
     * later value into the wrong field without any error. id is not read and stays null.
     */
    protected BluetoothLockBean(Parcel in) {
        lock_name = in.readString();
        lock_alias = in.readString();
        lock_power = in.readString();
        lock_mac = in.readString();
        lock_key = in.readString();
        aes_key_str = in.readString();
        lock_version = in.readString();
        lock_admin_pwd = in.readString();
        lock_nokey_pwd = in.readString();
        lock_delete_pwd = in.readString();
        timestamp = in.readString();
        special_value = in.readString();
        mdoel_num = in.readString();
        hardware_vision = in.readString();
        firmware_vision = in.readString();
        power_updated_at = in.readString();
        uid = in.readString();
        ul_type = in.readString();
        ul_stime = in.readString();
        ul_etime = in.readString();
        is_manager = in.readString();
        // lock_uid is declared second among the fields but travels last in the parcel, so it must
        // stay last on both the read and the write side.
        lock_uid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lock_name);
        dest.writeString(lock_alias);
        dest.writeString(lock_power);
        dest.writeString(lock_mac);
        dest.writeString(lock_key);
        dest.writeString(aes_key_str);
        dest.writeString(lock_version);
        dest.writeString(lock_admin_pwd);
        dest.writeString(lock_nokey_pwd);
        dest.writeString(lock_delete_pwd);
        dest.writeString(timestamp);
        dest.writeString(special_value);
        dest.writeString(mdoel_num);
        dest.writeString(hardware_vision);
        dest.writeString(firmware_vision);
        dest.writeString(power_updated_at);
        dest.writeString(uid);
        dest.writeString(ul_type);
        dest.writeString(ul_stime);
        dest.writeString(ul_etime);
        dest.writeString(is_manager);
        dest.writeString(lock_uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR. Android uses it to rebuild instances through the
     * Parcel constructor and to allocate typed arrays of the requested size, whose slots start out
     * null.
     */
    public static final Creator<BluetoothLockBean> CREATOR = new Creator<BluetoothLockBean>() {
        @Override
        public BluetoothLockBean createFromParcel(Parcel in) {
            return new BluetoothLockBean(in);
        }

        @Override
        public BluetoothLockBean[] newArray(int size) {
            return new BluetoothLockBean[size];
        }
    };

    /**
     * Sets all 23 fields at once, with id first and lock_uid last. This order matches neither the
     * field declarations nor the parcel, which has no id. Every parameter after id is a String, so
     * two swapped arguments still compile and land in the wrong fields.
     */
    public BluetoothLockBean(Long id,
                             String lock_name,
                             String lock_alias,
                             String lock_power,
                             String lock_mac,
                             String lock_key,
                             String aes_key_str,
                             String lock_version,
                             String lock_admin_pwd,
                             String lock_nokey_pwd,
                             String lock_delete_pwd,
                             String timestamp,
                             String special_value,
                             String mdoel_num,
                             String hardware_vision,
                             String firmware_vision,
                             String power_updated_at,
                             String uid,
                             String ul_type,
                             String ul_stime,
                             String ul_etime,
                             String is_manager,
                             String lock_uid) {
        this.id = id;
        this.lock_name = lock_name;
        this.lock_alias = lock_alias;
        this.lock_power = lock_power;
        this.lock_mac = lock_mac;
        this.lock_key = lock_key;
        this.aes_key_str = aes_key_str;
        this.lock_version = lock_version;
        this.lock_admin_pwd = lock_admin_pwd;
        this.lock_nokey_pwd = lock_nokey_pwd;
        this.lock_delete_pwd = lock_delete_pwd;
        this.timestamp = timestamp;
        this.special_value = special_value;
        this.mdoel_num = mdoel_num;
        this.hardware_vision = hardware_vision;
        this.firmware_vision = firmware_vision;
        this.power_updated_at = power_updated_at;
        this.uid = uid;
        this.ul_type = ul_type;
        this.ul_stime = ul_stime;
        this.ul_etime = ul_etime;
        this.is_manager = is_manager;
        this.lock_uid = lock_uid;
    }
}
