/*
 * Parsed push extras. type is a primitive int, so a push without a type reads as 0, which is
 * neither of the two kinds.
 */
package com.brimetix.littlesnail.uikeys.beans;

/**
 * 推送附加字段：type 1 通知，type 2 开门记录.
 */
public class NoticePush {

    private int type;
    private String uid;
    private String notice_source;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNotice_source() {
        return notice_source;
    }

    public void setNotice_source(String notice_source) {
        this.notice_source = notice_source;
    }
}
