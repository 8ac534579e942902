/*
 * Holds one building's uid, name and number with a pinyin string and its first letter, and passes
 * them between Android components as a Parcelable. getFirstPinYin derives its value from
 * cityPinyin, and the Parcel constructor reads the five strings in the same order that
 * writeToParcel writes them.
 */
package com.brimetix.littlesnail.uimine.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BuildingInfo implements Parcelable{
    public String cityPinyin;
    public String firstPinYin;

    public String uid;
    public String building_name;
    public String building_number;

    public BuildingInfo() {
    }

    public String getCityPinyin() {
        return cityPinyin;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    /**
     * Recomputes firstPinYin from the first character of cityPinyin on each call, replacing any
     * value that was set. cityPinyin must be non-null and non-empty, or this throws.
     */
    public String getFirstPinYin() {
        firstPinYin = cityPinyin.substring(0, 1);
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public String getBuilding_number() {
        return building_number;
    }

    public void setBuilding_number(String building_number) {
        this.building_number = building_number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityPinyin);
        dest.writeString(this.firstPinYin);
        dest.writeString(this.uid);
        dest.writeString(this.building_name);
        dest.writeString(this.building_number);
    }

    /**
     * The parcel carries no field names, so any reordering here must be mirrored in writeToParcel.
     */
    protected BuildingInfo(Parcel in) {
        this.cityPinyin = in.readString();
        this.firstPinYin = in.readString();
        this.uid = in.readString();
        this.building_name = in.readString();
        this.building_number = in.readString();
    }

    /**
     * Android looks this field up by name to recreate BuildingInfo objects and arrays.
     */
    public static final Parcelable.Creator<BuildingInfo> CREATOR = new Parcelable.Creator<BuildingInfo>() {
        @Override
        public BuildingInfo createFromParcel(Parcel source) {
            return new BuildingInfo(source);
        }

        @Override
        public BuildingInfo[] newArray(int size) {
            return new BuildingInfo[size];
        }
    };
}
