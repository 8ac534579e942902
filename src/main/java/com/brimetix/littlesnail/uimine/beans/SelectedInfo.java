/*
 * Keeps a cascading choice of city, area, building and room plus a phone number, and passes it
 * between components as a Parcelable. setCity and setAera clear the levels below them when the
 * newly chosen value names a different region or project, so a building or room picked under an
 * old parent is not kept. The nested values are written and read in one fixed order, each with its
 * own class loader.
 */
package com.brimetix.littlesnail.uimine.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SelectedInfo implements Parcelable {

    public CityInfo   city;

    public AeraInfo    aera;

    public BuildingInfo building;

    public RoomsInfo   rooms;

    public String phone;


    public SelectedInfo() {
    }

    public AeraInfo getAera() {
        return aera;
    }

    /**
     * Clears building and rooms only when an area was already set and its project name differs;
     * e.g. "A" then "B" clears both, "A" then "A" keeps them, and the first call clears nothing.
     * TextUtils.equals treats two null names as equal. A null argument throws NullPointerException
     * once an area exists.
     */
    public void setAera(AeraInfo aera) {
        if (this.aera != null) { // 判断改变时置空
            if (!TextUtils.equals(this.aera.getProject_name(), aera.getProject_name())) {
                this.building = null;
                this.rooms = null;
            }
        }
        this.aera = aera;
    }

    public CityInfo getCity() {
        return city;
    }

    /**
     * Like setAera one level up: a changed region name clears area, building and rooms, while the
     * same name or the first call keeps them.
     */
    public void setCity(CityInfo city) {
        if (this.city != null) {// 判断改变时才置空
            if (!TextUtils.equals(this.city.getRegion_name(), city.getRegion_name())) {
                this.aera = null;
                this.building = null;
                this.rooms = null;
            }
        }
        this.city = city;
    }

    public BuildingInfo getBuilding() {
        return building;
    }

    /**
     * Unlike the setters above, this one does not clear rooms when the building changes.
     */
    public void setBuilding(BuildingInfo building) {
        this.building = building;
    }

    public RoomsInfo getRooms() {
        return rooms;
    }

    public void setRooms(RoomsInfo rooms) {
        this.rooms = rooms;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null members; the order city, area, building, room, phone must
        // match the constructor below.
        dest.writeParcelable(this.city, flags);
        dest.writeParcelable(this.aera, flags);
        dest.writeParcelable(this.building, flags);
        dest.writeParcelable(this.rooms, flags);
        dest.writeString(this.phone);
    }

    protected SelectedInfo(Parcel in) {
        // Each read gets the class loader of the expected type so that the parcelled class name
        // can be resolved.
        this.city = in.readParcelable(CityInfo.class.getClassLoader());
        this.aera = in.readParcelable(AeraInfo.class.getClassLoader());
        this.building = in.readParcelable(BuildingInfo.class.getClassLoader());
        this.rooms = in.readParcelable(RoomsInfo.class.getClassLoader());
        this.phone = in.readString();
    }

    public static final Creator<SelectedInfo> CREATOR = new Creator<SelectedInfo>() {
        @Override
        public SelectedInfo createFromParcel(Parcel source) {
            return new SelectedInfo(source);
        }

        @Override
        public SelectedInfo[] newArray(int size) {
            return new SelectedInfo[size];
        }
    };
}
