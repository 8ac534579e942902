/*
 * Holds one room record and lets Android pass it between components as a Parcelable. The record
 * has an identity, expiry, transfer phone and display names, plus a list of ProjectManager
 * entries. A Parcel stores no field names, so writeToParcel and the Parcel constructor must handle
 * the fields in the same order and with the same types. CREATOR is the hook the platform calls to
 * rebuild single instances and arrays. The fields are public, so the accessors are a convenience
 * and enforce nothing.
 */
package com.brimetix.littlesnail.uiservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimetix.littlesnail.login.beans.ProjectManager;

import java.util.ArrayList;
import java.util.List;

public class RoomInfo implements Parcelable {
    public int type;
    public String uid;
    public String ur_identity;
    public String ur_expired;
    public String ur_transfer_phone;
    public String ur_dnd;
    public String project_name;
    public String room_name;
    public String building_name;
    public String ur_identity_txt;
    public int is_expired;
    /**
     * The getter and setter pass this list reference through without copying, so the caller and
     * this object share one list.
     */
    public List<ProjectManager> project_manager;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUr_default_room() {
        return ur_default_room;
    }

    public void setUr_default_room(String ur_default_room) {
        this.ur_default_room = ur_default_room;
    }

    /**
     * Declared after its accessors, but its place in the parcel is set by writeToParcel: between
     * is_expired and the list, not by declaration order.
     */
    public String ur_default_room;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUr_identity() {
        return ur_identity;
    }

    public void setUr_identity(String ur_identity) {
        this.ur_identity = ur_identity;
    }

    public String getUr_expired() {
        return ur_expired;
    }

    public void setUr_expired(String ur_expired) {
        this.ur_expired = ur_expired;
    }

    public String getUr_transfer_phone() {
        return ur_transfer_phone;
    }

    public void setUr_transfer_phone(String ur_transfer_phone) {
        this.ur_transfer_phone = ur_transfer_phone;
    }

    public String getUr_dnd() {
        return ur_dnd;
    }

    public void setUr_dnd(String ur_dnd) {
        this.ur_dnd = ur_dnd;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public String getUr_identity_txt() {
        return ur_identity_txt;
    }

    public void setUr_identity_txt(String ur_identity_txt) {
        this.ur_identity_txt = ur_identity_txt;
    }

    public int getIs_expired() {
        return is_expired;
    }

    public void setIs_expired(int is_expired) {
        this.is_expired = is_expired;
    }


    public List<ProjectManager> getProject_manager() {
        return project_manager;
    }

    public void setProject_manager(List<ProjectManager> project_manager) {
        this.project_manager = project_manager;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened form holds no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: type, nine strings, is_expired, ur_default_room, then the
        // list. Any field added later has to go into the same slot in both this method and the
        // Parcel constructor.
        dest.writeInt(this.type);
        dest.writeString(this.uid);
        dest.writeString(this.ur_identity);
        dest.writeString(this.ur_expired);
        dest.writeString(this.ur_transfer_phone);
        dest.writeString(this.ur_dnd);
        dest.writeString(this.project_name);
        dest.writeString(this.room_name);
        dest.writeString(this.building_name);
        dest.writeString(this.ur_identity_txt);
        dest.writeInt(this.is_expired);
        dest.writeString(this.ur_default_room);
        // writeList stores each element with its type, so the elements must be values a Parcel can
        // write. A null list is written as a null marker.
        dest.writeList(this.project_manager);
    }

    /**
     * The no-arg constructor leaves the ints at 0 and every reference null.
     */
    public RoomInfo() {
    }

    /**
     * Reads values back in exactly the write order. Reading one value out of place would shift
     * every field after it.
     */
    protected RoomInfo(Parcel in) {
        this.type = in.readInt();
        this.uid = in.readString();
        this.ur_identity = in.readString();
        this.ur_expired = in.readString();
        this.ur_transfer_phone = in.readString();
        this.ur_dnd = in.readString();
        this.project_name = in.readString();
        this.room_name = in.readString();
        this.building_name = in.readString();
        this.ur_identity_txt = in.readString();
        this.is_expired = in.readInt();
        this.ur_default_room = in.readString();
        // A fresh list is always allocated before readList fills it. A list written as null
        // therefore comes back empty, not null.
        this.project_manager = new ArrayList<ProjectManager>();
        // The ProjectManager class loader lets readList resolve the element class stored with each
        // entry.
        in.readList(this.project_manager, ProjectManager.class.getClassLoader());
    }

    /**
     * The platform uses this to rebuild instances from a Parcel, delegating to the protected
     * constructor.
     */
    public static final Parcelable.Creator<RoomInfo> CREATOR = new Parcelable.Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel source) {
            return new RoomInfo(source);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            // Returns an array of nulls of the requested length, for the platform to fill.
            return new RoomInfo[size];
        }
    };
}
