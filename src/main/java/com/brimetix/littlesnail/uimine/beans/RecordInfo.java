/*
 * Holds one page of key-application records: the list of RecordItemInfo items and the last_page
 * value, set and read through plain getters and setters.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.util.List;

/**
 * 钥匙申请记录（分页），每条是 RecordItemInfo
 */
public class RecordInfo {
    private int last_page;
    public List<RecordItemInfo> data;

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    public List<RecordItemInfo> getData() {
        return data;
    }

    public void setData(List<RecordItemInfo> data) {
        this.data = data;
    }
}
