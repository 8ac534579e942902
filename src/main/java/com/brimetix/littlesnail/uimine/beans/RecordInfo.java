/*
 * Only the list of rows is kept from the response, and it is null when the response has none.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.util.List;

/**
 * 钥匙申请记录（分页），每条是 RecordItemInfo
 */
public class RecordInfo {
    public List<RecordItemInfo> data;

    public List<RecordItemInfo> getData() {
        return data;
    }

    public void setData(List<RecordItemInfo> data) {
        this.data = data;
    }
}
