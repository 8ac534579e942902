/*
 * Holds one room record (uid, name, number, the two path strings and creation time) together with
 * a city pinyin string and its first letter, and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor use one fixed field order, and CREATOR is
 * how the framework rebuilds an instance from that stream. Fields are public, so callers may use
 * them directly or through the accessors.
 */
package com.brimetix.littlesnail.uimine.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomsInfo implements Parcelable {

    public String cityPinyin;

    /**
     * cityPinyin 的首字母
     */
    public String firstPinYin;

    /**
     * 房间的uid
     */
    public String uid;

    /**
     * 房间的名字
     */
    public String room_name;

    public String room_name_path;

    public String room_number;

    public String room_number_path;

    /**
     * 创建时间
     */
    public String created_at;

    public String getCityPinyin() {
        return cityPinyin;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    /**
     * Recomputes the letter from cityPinyin on every call and overwrites firstPinYin, e.g.
     * "beijing" gives "b"; a null cityPinyin throws NullPointerException and an empty one throws
     * StringIndexOutOfBoundsException.
     */
    public String getFirstPinYin() {

        firstPinYin = cityPinyin.substring(0, 1);
        return firstPinYin;
    }


    /**
     * Leaves every field null until setters or direct assignment fill it.
     */
    public RoomsInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getRoom_name_path() {
        return room_name_path;
    }

    public void setRoom_name_path(String room_name_path) {
        this.room_name_path = room_name_path;
    }

    public String getRoom_number() {
        return room_number;
    }

    public void setRoom_number(String room_number) {
        this.room_number = room_number;
    }

    public String getRoom_number_path() {
        return room_number_path;
    }

    public void setRoom_number_path(String room_number_path) {
        this.room_number_path = room_number_path;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }


    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight strings in a fixed order that the Parcel constructor reads back one for
        // one, so adding or moving a field means changing both places together.
        dest.writeString(this.cityPinyin);
        // Writes the stored firstPinYin, which holds only what getFirstPinYin last computed or
        // what was read from a parcel; it is not recomputed here.
        dest.writeString(this.firstPinYin);
        dest.writeString(this.uid);
        dest.writeString(this.room_name);
        dest.writeString(this.room_name_path);
        dest.writeString(this.room_number);
        dest.writeString(this.room_number_path);
        dest.writeString(this.created_at);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a mismatch would shift every later value
     * into the wrong field.
     */
    protected RoomsInfo(Parcel in) {
        this.cityPinyin = in.readString();
        this.firstPinYin = in.readString();
        this.uid = in.readString();
        this.room_name = in.readString();
        this.room_name_path = in.readString();
        this.room_number = in.readString();
        this.room_number_path = in.readString();
        this.created_at = in.readString();
    }

    /**
     * The Parcelable mechanism looks up this public static CREATOR field to build instances and
     * arrays from a Parcel.
     */
    public static final Creator<RoomsInfo> CREATOR = new Creator<RoomsInfo>() {
        @Override
        public RoomsInfo createFromParcel(Parcel source) {
            return new RoomsInfo(source);
        }

        @Override
        public RoomsInfo[] newArray(int size) {
            return new RoomsInfo[size];
        }
    };
}
