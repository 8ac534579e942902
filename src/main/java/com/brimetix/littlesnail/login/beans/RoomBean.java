/*
 * A plain holder for one room a user is linked to, with identity, do-not-disturb and
 * transfer-phone values, project and building names, an expiry flag, the project managers and a
 * FaceConfig. It is not Parcelable, so it cannot be put into an Intent as a Parcelable. Its public
 * fields can be read directly as well as through the accessors.
 */
package com.brimetix.littlesnail.login.beans;

import java.util.List;

public  class RoomBean {

    public String uid;
    public String ur_identity;
    /**
     * Typed as Object, so it can hold a value of any type. Callers must check the type before
     * casting.
     */
    public Object ur_expired;
    public String ur_dnd;
    public String ur_transfer_phone;
    public String room_name;
    public String project_name;
    public String building_name;
    public String ur_identity_txt;
    /**
     * Unlike ur_expired, this is a primitive int, so it reads 0 when never set.
     */
    public int is_expired;
    public String project_id;
    public String app_accredit;
    public List<ProjectManager> project_manager;
    public FaceConfig face_config;

    public FaceConfig getFace_config() {
        return face_config;
    }

    /**
     * The reference is stored as is, so later changes to the passed FaceConfig show up through
     * this room.
     */
    public void setFace_config(FaceConfig face_config) {
        this.face_config = face_config;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getApp_accredit() {
        return app_accredit;
    }

    public void setApp_accredit(String app_accredit) {
        this.app_accredit = app_accredit;
    }

    /**
     * The accessor names do not match the field name, so code that pairs getters and setters with
     * fields by name will see "proManager" rather than project_manager.
     */
    public List<ProjectManager> getProManager() {
        return project_manager;
    }

    /**
     * The caller's list is kept by reference and is not copied, so changes made to it later show
     * up here.
     */
    public void setProManager(List<ProjectManager> manager) {
        this.project_manager = manager;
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

    public Object getUr_expired() {
        return ur_expired;
    }

    public void setUr_expired(Object ur_expired) {
        this.ur_expired = ur_expired;
    }

    public String getUr_dnd() {
        return ur_dnd;
    }

    public void setUr_dnd(String ur_dnd) {
        this.ur_dnd = ur_dnd;
    }

    public String getUr_transfer_phone() {
        return ur_transfer_phone;
    }

    public void setUr_transfer_phone(String ur_transfer_phone) {
        this.ur_transfer_phone = ur_transfer_phone;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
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
}
