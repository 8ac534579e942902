/*
 * Plain holder for a project name and path, a uid, a manager phone and an open_key_apply string,
 * plus a pinyin string whose first letter getFirstPinYin derives. It implements neither Parcelable
 * nor Serializable, so it cannot be put into an Intent extra or a Bundle as it stands.
 */
package com.brimetix.littlesnail.uimine.beans;

public class DoorKeyInfo {
    public String doorkeyPinyin;
    public String firstPinYin;

    public String project_name;
    public String project_name_path;
    public String uid;
    public String project_manager_phone;
    /**
     * open_key_apply is kept as raw text, and nothing here parses it.
     */
    public String open_key_apply;

    public String getDoorkeyPinyin() {
        return doorkeyPinyin;
    }

    public void setDoorkeyPinyin(String doorkeyPinyin) {
        this.doorkeyPinyin = doorkeyPinyin;
    }

    /**
     * Uses doorkeyPinyin as its source, so "xinyuan" gives "x". A null or empty doorkeyPinyin
     * throws.
     */
    public String getFirstPinYin() {
        firstPinYin = doorkeyPinyin.substring(0, 1);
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

    public String getProject_manager_phone() {
        return project_manager_phone;
    }

    public void setProject_manager_phone(String project_manager_phone) {
        this.project_manager_phone = project_manager_phone;
    }

    public String getOpen_key_apply() {
        return open_key_apply;
    }

    public void setOpen_key_apply(String open_key_apply) {
        this.open_key_apply = open_key_apply;
    }
}
