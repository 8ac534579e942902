/*
 * Holds uid, dnd and dnd_time as strings. The fields are public and also reachable through
 * accessors that do no checks.
 */
package com.brimetix.littlesnail.uiservice.beans;

public class RoomAlarm {
    public String uid;
    public String dnd;
    public String dnd_time;

    public RoomAlarm(){

    }

    /**
     * Fills only uid and dnd, so dnd_time stays null until setDnd_time is called.
     */
    public RoomAlarm(String uid,String dnd){
        this.uid = uid;
        this.dnd = dnd;
    }

    public String getDnd_time() {
        return dnd_time;
    }

    public void setDnd_time(String dnd_time) {
        this.dnd_time = dnd_time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDnd() {
        return dnd;
    }

    public void setDnd(String dnd) {
        this.dnd = dnd;
    }

}
