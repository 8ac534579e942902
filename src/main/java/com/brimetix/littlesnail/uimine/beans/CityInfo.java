/*
 * Holds a region's id, parent id, names and path strings with a pinyin string and its first
 * letter, and passes them between Android components as a Parcelable. Unlike AeraInfo, the two
 * ints are written first and the pinyin strings last; the Parcel constructor mirrors that order,
 * and the two must stay in step. getFirstPinYin derives its value from cityPinyin rather than
 * returning the stored field.
 */
package com.brimetix.littlesnail.uimine.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CityInfo implements Parcelable {
    public String cityPinyin;
    public String firstPinYin;

    public int region_id;
    public int region_pid;
    public String region_pid_path;
    public String region_name;
    public String region_name_path;

    public CityInfo() {
    }

    public String getCityPinyin() {
        return cityPinyin;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    /**
     * Takes the first character of cityPinyin, so "shanghai" yields "s". A null or empty
     * cityPinyin throws instead of returning a value.
     */
    public String getFirstPinYin() {
        firstPinYin = cityPinyin.substring(0, 1);
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public int getRegion_pid() {
        return region_pid;
    }

    public void setRegion_pid(int region_pid) {
        this.region_pid = region_pid;
    }

    public String getRegion_pid_path() {
        return region_pid_path;
    }

    public void setRegion_pid_path(String region_pid_path) {
        this.region_pid_path = region_pid_path;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getRegion_name_path() {
        return region_name_path;
    }

    public void setRegion_name_path(String region_name_path) {
        this.region_name_path = region_name_path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints come first, then five strings; the Parcel constructor must read the same
        // sequence.
        dest.writeInt(this.region_id);
        dest.writeInt(this.region_pid);
        dest.writeString(this.region_pid_path);
        dest.writeString(this.region_name);
        dest.writeString(this.region_name_path);
        dest.writeString(this.cityPinyin);
        dest.writeString(this.firstPinYin);
    }

    protected CityInfo(Parcel in) {
        this.region_id = in.readInt();
        this.region_pid = in.readInt();
        this.region_pid_path = in.readString();
        this.region_name = in.readString();
        this.region_name_path = in.readString();
        this.cityPinyin = in.readString();
        this.firstPinYin = in.readString();
    }

    /**
     * Android finds this field when unparcelling only if it keeps the name CREATOR and stays
     * public, static and final.
     */
    public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel source) {
            return new CityInfo(source);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };
}
