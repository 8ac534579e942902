/*
 * Holds one project entry, with its ids, names, contacts and address, plus a pinyin string and its
 * first letter, and lets it pass between Android components as a Parcelable. Fields are public, so
 * the getters and setters are plain access, except getFirstPinYin, which recomputes its value from
 * cityPinyin. writeToParcel and the Parcel constructor must handle all fourteen fields in the same
 * order and with the same types, or every field after the first mismatch is read wrongly.
 */
package com.brimetix.littlesnail.uimine.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AeraInfo implements Parcelable {
    /**
     * cityPinyin is the source for firstPinYin, so it must be non-null and non-empty before
     * getFirstPinYin is called.
     */
    public String cityPinyin;
    public String firstPinYin;

    public int project_id;
    public String uid;
    public String project_name;
    public String project_name_path;
    public String project_contact;
    public String project_contact_phone;
    public String project_manager;
    public String project_manager_phone;
    public String project_address;
    public int region_id;
    public int bloc_id;
    public int agent_id;

    /**
     * Empty constructor for building an instance field by field; the protected Parcel constructor
     * below is the other way in.
     */
    public AeraInfo() {

    }

    public String getCityPinyin() {
        return cityPinyin;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    /**
     * Overwrites firstPinYin with the first character of cityPinyin on every call, replacing any
     * value set through setFirstPinYin; for "hangzhou" it returns "h". A null cityPinyin throws
     * NullPointerException, and an empty one throws StringIndexOutOfBoundsException.
     */
    public String getFirstPinYin() {
        firstPinYin = cityPinyin.substring(0, 1);
        return firstPinYin;
    }

    /**
     * The stored value lasts only until the next getFirstPinYin call, but it is what writeToParcel
     * sends if the getter has not run since.
     */
    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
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

    public String getProject_name_path() {
        return project_name_path;
    }

    public void setProject_name_path(String project_name_path) {
        this.project_name_path = project_name_path;
    }

    public String getProject_contact() {
        return project_contact;
    }

    public void setProject_contact(String project_contact) {
        this.project_contact = project_contact;
    }

    public String getProject_contact_phone() {
        return project_contact_phone;
    }

    public void setProject_contact_phone(String project_contact_phone) {
        this.project_contact_phone = project_contact_phone;
    }

    public String getProject_manager() {
        return project_manager;
    }

    public void setProject_manager(String project_manager) {
        this.project_manager = project_manager;
    }

    public String getProject_manager_phone() {
        return project_manager_phone;
    }

    public void setProject_manager_phone(String project_manager_phone) {
        this.project_manager_phone = project_manager_phone;
    }

    public String getProject_address() {
        return project_address;
    }

    public void setProject_address(String project_address) {
        this.project_address = project_address;
    }

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public int getBloc_id() {
        return bloc_id;
    }

    public void setBloc_id(int bloc_id) {
        this.bloc_id = bloc_id;
    }

    public int getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }
    /**
     * Returns zero because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // firstPinYin is written as stored, not recomputed, so it is null if neither its setter
        // nor its getter was used.
        dest.writeString(this.cityPinyin);
        dest.writeString(this.firstPinYin);
        dest.writeInt(this.project_id);
        dest.writeString(this.uid);
        dest.writeString(this.project_name);
        dest.writeString(this.project_name_path);
        dest.writeString(this.project_contact);
        dest.writeString(this.project_contact_phone);
        dest.writeString(this.project_manager);
        dest.writeString(this.project_manager_phone);
        dest.writeString(this.project_address);
        dest.writeInt(this.region_id);
        dest.writeInt(this.bloc_id);
        dest.writeInt(this.agent_id);
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, one int, eight strings, then
     * three ints.
     */
    protected AeraInfo(Parcel in) {
        this.cityPinyin = in.readString();
        this.firstPinYin = in.readString();
        this.project_id = in.readInt();
        this.uid = in.readString();
        this.project_name = in.readString();
        this.project_name_path = in.readString();
        this.project_contact = in.readString();
        this.project_contact_phone = in.readString();
        this.project_manager = in.readString();
        this.project_manager_phone = in.readString();
        this.project_address = in.readString();
        this.region_id = in.readInt();
        this.bloc_id = in.readInt();
        this.agent_id = in.readInt();
    }

    /**
     * Android finds this field by name to rebuild instances and arrays from a Parcel, so it must
     * stay public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator<AeraInfo> CREATOR = new Parcelable.Creator<AeraInfo>() {
        @Override
        public AeraInfo createFromParcel(Parcel source) {
            return new AeraInfo(source);
        }

        @Override
        public AeraInfo[] newArray(int size) {
            return new AeraInfo[size];
        }
    };
}
