/*
 * Plain holder for one notice's uid, title, body, source, project name, status code and created_at
 * value, with getters and setters that read and write the fields without checks.
 */
package com.brimetix.littlesnail.uikeys.beans;

public class NoticeItem {
    /**
     * The int field is 0 until set; no meaning is assigned to its values here.
     */
    private int status;
    /**
     * Stored as a long with no unit or conversion applied by this class.
     */
    private long created_at;
    private String notice_title;
    private String uid;
    private String project_name;
    private String notice_source;
    private String notice_body;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public void setNotice_title(String notice_title) {
        this.notice_title = notice_title;
    }

    public String getNotice_source() {
        return notice_source;
    }

    public void setNotice_source(String notice_source) {
        this.notice_source = notice_source;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getNotice_body() {
        return notice_body;
    }

    public void setNotice_body(String notice_body) {
        this.notice_body = notice_body;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
