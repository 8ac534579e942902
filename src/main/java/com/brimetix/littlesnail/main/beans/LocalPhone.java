/*
 * Holds a list of name and phone entries together with an update time, all stored as given. The
 * time is kept as raw text and not parsed here.
 */
package com.brimetix.littlesnail.main.beans;

import java.util.List;

/**
 * 本地通讯录号码
 */
public class LocalPhone {

    /**
     * updated_at is compared with the value saved under sp_local_phone_time to decide whether the
     * numbers are written to the contacts again.
     */
    private String updated_at;
    private List<LocalPhoneItem> phone;

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public List<LocalPhoneItem> getPhone() {
        return phone;
    }

    public void setPhone(List<LocalPhoneItem> phone) {
        this.phone = phone;
    }
}
