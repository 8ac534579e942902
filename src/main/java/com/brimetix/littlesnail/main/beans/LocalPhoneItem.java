/*
 * One contact entry, a name and a phone number, both kept as plain text with no format checks.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * 本地通讯录的一条联系人
 */
public class LocalPhoneItem {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
