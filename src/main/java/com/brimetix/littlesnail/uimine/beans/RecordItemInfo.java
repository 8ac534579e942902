/*
 * Plain holder of twelve public String fields, each with a matching getter and setter. Reading a
 * field directly and calling its getter give the same value, and no value is parsed, validated or
 * converted here.
 */
package com.brimetix.littlesnail.uimine.beans;

public class RecordItemInfo {
    public String uid;
    public String user_realname;
    /**
     * record_identity and record_identity_txt have separate setters, so nothing keeps them
     * consistent; the same holds for record_status and record_status_txt.
     */
    public String record_identity;
    public String record_identity_txt;
    public String record_status_txt;
    /**
     * created_at stays a String, so any date sorting or formatting has to parse it first.
     */
    public String created_at;
    public String record_remark;
    public String record_status;
    public String audit_remark;
    /**
     * project, building and room are plain strings, not the AeraInfo or BuildingInfo objects of
     * this package.
     */
    public String project;
    public String building;
    public String room;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_realname() {
        return user_realname;
    }

    public void setUser_realname(String user_realname) {
        this.user_realname = user_realname;
    }

    public String getRecord_identity() {
        return record_identity;
    }

    public void setRecord_identity(String record_identity) {
        this.record_identity = record_identity;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getRecord_remark() {
        return record_remark;
    }

    public void setRecord_remark(String record_remark) {
        this.record_remark = record_remark;
    }

    public String getRecord_status() {
        return record_status;
    }

    public void setRecord_status(String record_status) {
        this.record_status = record_status;
    }

    public String getAudit_remark() {
        return audit_remark;
    }

    public void setAudit_remark(String audit_remark) {
        this.audit_remark = audit_remark;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRecord_identity_txt() {
        return record_identity_txt;
    }

    public void setRecord_identity_txt(String record_identity_txt) {
        this.record_identity_txt = record_identity_txt;
    }

    public String getRecord_status_txt() {
        return record_status_txt;
    }

    public void setRecord_status_txt(String record_status_txt) {
        this.record_status_txt = record_status_txt;
    }
}
