/*
 * Carries one ordinary key record: uid, project and gate name, guid, expiry time and expiry state,
 * an open flag, a flag value and an update time. All fields are public and also have getters and
 * setters. The class is Parcelable, and writeToParcel and the Parcel constructor handle the nine
 * fields in the same order, so the two must change together.
 */
package com.brimetix.littlesnail.main.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 普通钥匙Bean
 */
public class KeyInfo implements Parcelable {
    public String uid;
    public String project_name;
    public String gate_name;
    public String guid;
    public String ug_expired;//钥匙到期时间
    public int is_expired;//钥匙到期状态
    public boolean isOpen;
    public int flag;
    public String updated_at;

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getUg_expired() {
        return ug_expired;
    }

    public void setUg_expired(String ug_expired) {
        this.ug_expired = ug_expired;
    }

    public int getIs_expired() {
        return is_expired;
    }

    public void setIs_expired(int is_expired) {
        this.is_expired = is_expired;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public KeyInfo() {

    }

    /**
     * Sets only the six listed fields, so isOpen stays false, flag stays 0 and updated_at stays
     * null until they are set separately.
     */
    public KeyInfo(String uid, String project_name, String gate_name, String guid, String ug_expired, int is_expired) {
        this.uid = uid;
        this.project_name = project_name;
        this.gate_name = gate_name;
        this.guid = guid;
        this.ug_expired = ug_expired;
        this.is_expired = is_expired;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getGate_name() {
        return gate_name;
    }

    public void setGate_name(String gate_name) {
        this.gate_name = gate_name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here must match the Parcel constructor read for read, since a
        // mismatch shifts every later value; for example, swapping gate_name and guid here would
        // load each into the other's field.
        dest.writeString(this.uid);
        dest.writeString(this.project_name);
        dest.writeString(this.gate_name);
        dest.writeString(this.guid);
        dest.writeString(this.ug_expired);
        dest.writeInt(this.is_expired);
        // isOpen travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeInt(this.flag);
        dest.writeString(this.updated_at);
    }

    /**
     * Only Parcel reading uses this constructor, through CREATOR, and it restores all nine fields
     * including flag and updated_at.
     */
    protected KeyInfo(Parcel in) {
        this.uid = in.readString();
        this.project_name = in.readString();
        this.gate_name = in.readString();
        this.guid = in.readString();
        this.ug_expired = in.readString();
        this.is_expired = in.readInt();
        this.isOpen = in.readByte() != 0;
        this.flag = in.readInt();
        this.updated_at = in.readString();
    }

    /**
     * CREATOR lets Android rebuild a KeyInfo from a Parcel through the protected constructor, and
     * newArray makes null-filled arrays for lists of them.
     */
    public static final Creator<KeyInfo> CREATOR = new Creator<KeyInfo>() {
        @Override
        public KeyInfo createFromParcel(Parcel source) {
            return new KeyInfo(source);
        }

        @Override
        public KeyInfo[] newArray(int size) {
            return new KeyInfo[size];
        }
    };
}
