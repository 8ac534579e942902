/*
 * Holds the metadata of one app update package: version string, numeric version, an urgency flag,
 * description, file name, file digest, download URL, uid and size. Every field is public and also
 * has a plain getter and setter, so it carries no logic, no validation and no parcelling. apk_num
 * and apk_size are int and default to 0 when not set, while every string field defaults to null.
 */
package com.brimetix.littlesnail.uimine.beans;

public class UpDateInfo {

    public String apk_version;
    public int apk_num;
    public String apk_urgent;
    public String apk_desc;
    public String apk_file_name;
    public String apk_file_md5;
    public String apk_url;
    public String uid;
    public int apk_size;



    /**
     * The accessors below only read or assign the matching field and add no checks.
     */
    public int getApk_size() {
        return apk_size;
    }

    public void setApk_size(int apk_size) {
        this.apk_size = apk_size;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getApk_version() {
        return apk_version;
    }

    public void setApk_version(String apk_version) {
        this.apk_version = apk_version;
    }

    public int getApk_num() {
        return apk_num;
    }

    public void setApk_num(int apk_num) {
        this.apk_num = apk_num;
    }

    public String getApk_urgent() {
        return apk_urgent;
    }

    public void setApk_urgent(String apk_urgent) {
        this.apk_urgent = apk_urgent;
    }

    public String getApk_desc() {
        return apk_desc;
    }

    public void setApk_desc(String apk_desc) {
        this.apk_desc = apk_desc;
    }

    public String getApk_file_name() {
        return apk_file_name;
    }

    public void setApk_file_name(String apk_file_name) {
        this.apk_file_name = apk_file_name;
    }

    public String getApk_file_md5() {
        return apk_file_md5;
    }

    public void setApk_file_md5(String apk_file_md5) {
        this.apk_file_md5 = apk_file_md5;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }
}
