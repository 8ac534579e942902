/*
 * Carries one Bluetooth key record, combining gate fields (ug_id, uid, project, guid, gate name
 * and types) with lock fields (ul_ type and times, lock identifiers, MAC, keys, version and admin
 * password). It implements Parcelable so it can be passed between Android components.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor reads them back in
 * exactly that order. CREATOR is the hook Android calls to run that constructor. isOpen is both a
 * public field and a bean property, so callers can change it directly or through setOpen.
 */
package com.brimetix.littlesnail.main.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙钥匙的实体类
 */
public class KeyAndBlueToothInfo implements Parcelable {
    private int ug_id;
    private String uid;
    private int flag;
    private String project_name;
    private String guid;
    private String gate_name;
    private String key_type;
    private String gate_type;
    /**
     * Unlike the other fields, isOpen is public, so code can toggle it without the setter; it
     * defaults to false.
     */
    public boolean isOpen;

    private int ul_type;
    /**
     * ul_stime and ul_etime are stored as ints, with no check that the start comes before the end.
     */
    private int ul_stime;
    private int ul_etime;
    private String lock_uid;
    private String lock_name;
    private String lock_alias;
    private String lock_mac;
    private String lock_key;
    private String aes_key_str;
    private String lock_version;
    private String lock_admin_pwd;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getUg_id() {
        return ug_id;
    }

    public void setUg_id(int ug_id) {
        this.ug_id = ug_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGate_name() {
        return gate_name;
    }

    public void setGate_name(String gate_name) {
        this.gate_name = gate_name;
    }

    public String getKey_type() {
        return key_type;
    }

    public void setKey_type(String key_type) {
        this.key_type = key_type;
    }

    public String getGate_type() {
        return gate_type;
    }

    public void setGate_type(String gate_type) {
        this.gate_type = gate_type;
    }

    public int getUl_type() {
        return ul_type;
    }

    public void setUl_type(int ul_type) {
        this.ul_type = ul_type;
    }

    public int getUl_stime() {
        return ul_stime;
    }

    public void setUl_stime(int ul_stime) {
        this.ul_stime = ul_stime;
    }

    public int getUl_etime() {
        return ul_etime;
    }

    public void setUl_etime(int ul_etime) {
        this.ul_etime = ul_etime;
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

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the case this flag marks.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format. The Parcel constructor must read the same types in
        // the same sequence, so any field that is added, removed or moved must change both methods
        // together, or every later read picks up the wrong value.
        dest.writeInt(this.ug_id);
        dest.writeString(this.uid);
        dest.writeInt(this.flag);
        dest.writeString(this.project_name);
        dest.writeString(this.guid);
        dest.writeString(this.gate_name);
        dest.writeString(this.key_type);
        dest.writeString(this.gate_type);
        // isOpen is written as a single byte, 1 for true and 0 for false, to match the readByte in
        // the constructor.
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ul_type);
        dest.writeInt(this.ul_stime);
        dest.writeInt(this.ul_etime);
        dest.writeString(this.lock_uid);
        dest.writeString(this.lock_name);
        dest.writeString(this.lock_alias);
        dest.writeString(this.lock_mac);
        dest.writeString(this.lock_key);
        dest.writeString(this.aes_key_str);
        dest.writeString(this.lock_version);
        dest.writeString(this.lock_admin_pwd);
    }

    /**
     * Leaves every int at 0, every String null and isOpen false, so callers fill the object
     * through setters.
     */
    public KeyAndBlueToothInfo() {
    }

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel, and each read consumes the
     * next value in order.
     */
    protected KeyAndBlueToothInfo(Parcel in) {
        this.ug_id = in.readInt();
        this.uid = in.readString();
        this.flag = in.readInt();
        this.project_name = in.readString();
        this.guid = in.readString();
        this.gate_name = in.readString();
        this.key_type = in.readString();
        this.gate_type = in.readString();
        // Any non-zero byte reads as true, so the 1 written for an open key comes back as true and
        // 0 as false.
        this.isOpen = in.readByte() != 0;
        this.ul_type = in.readInt();
        this.ul_stime = in.readInt();
        this.ul_etime = in.readInt();
        this.lock_uid = in.readString();
        this.lock_name = in.readString();
        this.lock_alias = in.readString();
        this.lock_mac = in.readString();
        this.lock_key = in.readString();
        this.aes_key_str = in.readString();
        this.lock_version = in.readString();
        this.lock_admin_pwd = in.readString();
    }

    /**
     * Android uses this static CREATOR to unmarshal the type. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the requested size filled with nulls.
     */
    public static final Creator<KeyAndBlueToothInfo> CREATOR = new Creator<KeyAndBlueToothInfo>() {
        @Override
        public KeyAndBlueToothInfo createFromParcel(Parcel source) {
            return new KeyAndBlueToothInfo(source);
        }

        @Override
        public KeyAndBlueToothInfo[] newArray(int size) {
            return new KeyAndBlueToothInfo[size];
        }
    };
}
