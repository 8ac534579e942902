/*
 * Carries one operation record read from the lock, namely its type code, the password involved and
 * the time it happened, with plain getters and setters.
 */
package com.brimetix.littlesnail.uiservice.beans;

/**
 * 从锁端读取的操作记录
 */
public class LockLogBean {
    /**
     * Record type as the lock reports it; 4 keypad password, 17 IC card, 20 fingerprint are the
     * ones uploaded.
     */
    private int recordType;
    private String password;
    /**
     * In milliseconds.
     */
    private long operateDate;

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Milliseconds, so the value can go straight into a Date or a Calendar without scaling.
     */
    public long getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(long operateDate) {
        this.operateDate = operateDate;
    }
}
