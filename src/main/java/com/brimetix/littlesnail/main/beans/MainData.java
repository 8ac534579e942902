/*
 * Gathers home page data into one object: the key count, app config, project broadcasts, room,
 * Bluetooth key list, temporary key QR code, face setting, local phone, project uids and unused
 * coupon count. Fields are public and also reachable through getters and setters. These store and
 * return the given references without copying, so a change made to a returned array or list also
 * shows up in this object.
 */
package com.brimetix.littlesnail.main.beans;

import com.brimetix.littlesnail.login.beans.RoomBean;

import java.util.ArrayList;

/**
 * 首页信息实体类
 */

public class MainData {
    public int lock;//房间钥匙数量
    public AppConfigBean appConfig;//app配置信息

    public String[] all;//账号绑定的所有项目广播
    public RoomBean room;
    /**
     * keyNormal holds KeyAndBlueToothInfo entries and is null, not empty, until a list is set.
     */
    public ArrayList<KeyAndBlueToothInfo> keyNormal;
    public String copLock;//临时钥匙二维码
    public int set_face;
    public LocalPhone local_phone;
    /**
     * project_uid and all are separate plain arrays, and nothing here ties their lengths or orders
     * together.
     */
    public String[] project_uid;
    public int couponCount;//未使用优惠券数量

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public String[] getProject_uid() {
        return project_uid;
    }

    public void setProject_uid(String[] project_uid) {
        this.project_uid = project_uid;
    }

    public LocalPhone getLocal_phone() {
        return local_phone;
    }

    public void setLocal_phone(LocalPhone local_phone) {
        this.local_phone = local_phone;
    }

    public int getSet_face() {
        return set_face;
    }

    public void setSet_face(int set_face) {
        this.set_face = set_face;
    }

    public String getCopLock() {
        return copLock;
    }

    public void setCopLock(String copLock) {
        this.copLock = copLock;
    }

    public ArrayList<KeyAndBlueToothInfo> getKeyNormal() {
        return keyNormal;
    }

    public void setKeyNormal(ArrayList<KeyAndBlueToothInfo> keyNormal) {
        this.keyNormal = keyNormal;
    }

    public RoomBean getRoom() {
        return room;
    }

    public void setRoom(RoomBean room) {
        this.room = room;
    }

    public String[] getAll() {
        return all;
    }

    public void setAll(String[] all) {
        this.all = all;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public AppConfigBean getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfigBean appConfig) {
        this.appConfig = appConfig;
    }
}
