/*
 * Carries one face photo record. Serializable lets it travel in an Intent extra or a Bundle. The
 * fields are public as well as behind getters and setters, so both ways of access reach the same
 * values.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.io.Serializable;

/**
 * 人脸照片信息
 */
public class FaceMessageInfo implements Serializable {
    public String uid;
    public String update_time;
    public String source;
    public String face_image;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFace_image() {
        return face_image;
    }

    public void setFace_image(String face_image) {
        this.face_image = face_image;
    }
}
