/*
 * Carries a room record and flattens it to and from an Android Parcel. The record has ids, state,
 * expiry, display names, a ProjectManager list and a FaceConfig. writeToParcel fixes the order of
 * 21 values, and the Parcel constructor reads them back in that same order. CREATOR hands the
 * platform that constructor and an array factory. Unlike RoomInfo, the list goes through the
 * typed-list calls, and FaceConfig is nested as its own Parcelable.
 */
package com.brimetix.littlesnail.uiservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimetix.littlesnail.login.beans.FaceConfig;
import com.brimetix.littlesnail.login.beans.ProjectManager;

import java.util.List;

public class RoomInfo2T implements Parcelable {
    /**
     * Every new instance starts with type 1, where RoomInfo starts at 0. The Parcel constructor
     * then replaces it with the written value.
     */
    public int type = 1;
    public String uid;
    public int state;
    public String project_id;
    public String building_id;
    public String room_id;
    public String ur_identity;
    public String ur_expired;
    public String ur_transfer_phone;
    public String ur_dnd;
    public String ur_dnd_time;
    public String project_name;
    public String room_name;
    public String building_name;
    public String ur_identity_txt;
    public int is_expired;
    public String ur_default_room;
    /**
     * The setter and getter hand over the same list reference without copying it.
     */
    public List<ProjectManager> project_manager;

    public String app_accredit;


    public String p_id;

    /**
     * May be null. writeParcelable records a null, and readParcelable returns null for it.
     */
    public FaceConfig face_config;

    public FaceConfig getFace_config() {
        return face_config;
    }

    public void setFace_config(FaceConfig face_config) {
        this.face_config = face_config;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getUr_dnd_time() {
        return ur_dnd_time;
    }

    public void setUr_dnd_time(String ur_dnd_time) {
        this.ur_dnd_time = ur_dnd_time;
    }

    public String getApp_accredit() {
        return app_accredit;
    }

    public void setApp_accredit(String app_accredit) {
        this.app_accredit = app_accredit;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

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
        // Wire order: type, uid, state, project_id, building_id, room_id, eleven strings ending at
        // ur_identity_txt, is_expired, ur_default_room, the list, app_accredit, p_id, face_config.
        // The constructor must mirror this order one for one.
        dest.writeInt(this.type);
        dest.writeString(this.uid);
        dest.writeInt(this.state);
        dest.writeString(this.project_id);
        dest.writeString(this.building_id);
        dest.writeString(this.room_id);
        dest.writeString(this.ur_identity);
        dest.writeString(this.ur_expired);
        dest.writeString(this.ur_transfer_phone);
        dest.writeString(this.ur_dnd);
        dest.writeString(this.ur_dnd_time);
        dest.writeString(this.project_name);
        dest.writeString(this.room_name);
        dest.writeString(this.building_name);
        dest.writeString(this.ur_identity_txt);
        dest.writeInt(this.is_expired);
        dest.writeString(this.ur_default_room);
        // writeTypedList writes only each element's own data, with no class names. The reader must
        // therefore supply ProjectManager.CREATOR to rebuild the elements. A null list is written
        // as a null marker.
        dest.writeTypedList(this.project_manager);
        dest.writeString(this.app_accredit);
        dest.writeString(this.p_id);
        // Writes FaceConfig's class name and then its data, passing flags through to FaceConfig's
        // own writeToParcel.
        dest.writeParcelable(this.face_config, flags);
    }

    /**
     * Unlike the Parcel constructor, this leaves type at its initial value of 1.
     */
    public RoomInfo2T() {
    }

    /**
     * Rebuilds every field in write order, so a change to either method must be matched in the
     * other.
     */
    protected RoomInfo2T(Parcel in) {
        this.type = in.readInt();
        this.uid = in.readString();
        this.state = in.readInt();
        this.project_id = in.readString();
        this.building_id = in.readString();
        this.room_id = in.readString();
        this.ur_identity = in.readString();
        this.ur_expired = in.readString();
        this.ur_transfer_phone = in.readString();
        this.ur_dnd = in.readString();
        this.ur_dnd_time = in.readString();
        this.project_name = in.readString();
        this.room_name = in.readString();
        this.building_name = in.readString();
        this.ur_identity_txt = in.readString();
        this.is_expired = in.readInt();
        this.ur_default_room = in.readString();
        // createTypedArrayList returns null when a null list was written, and otherwise a new list
        // built through ProjectManager.CREATOR. So this field, unlike RoomInfo's list, can come
        // back null.
        this.project_manager = in.createTypedArrayList(ProjectManager.CREATOR);
        this.app_accredit = in.readString();
        this.p_id = in.readString();
        // The class loader lets readParcelable find FaceConfig's CREATOR from the stored class
        // name.
        this.face_config = in.readParcelable(FaceConfig.class.getClassLoader());
    }

    public static final Parcelable.Creator<RoomInfo2T> CREATOR = new Parcelable.Creator<RoomInfo2T>() {
        @Override
        public RoomInfo2T createFromParcel(Parcel source) {
            return new RoomInfo2T(source);
        }

        @Override
        public RoomInfo2T[] newArray(int size) {
            // Returns an array of nulls of the requested length, for the platform to fill.
            return new RoomInfo2T[size];
        }
    };
}
