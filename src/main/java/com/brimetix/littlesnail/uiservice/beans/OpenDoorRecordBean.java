/*
 * Holds one page of the lock's opening records: the entries on that page plus the number of the
 * last page. A caller that pages through the results can compare the two to tell when to stop.
 */
package com.brimetix.littlesnail.uiservice.beans;

import java.util.List;

/**
 * 门锁开锁记录（分页）
 */
public class OpenDoorRecordBean {
    /**
     * Defaults to 0 if nothing sets it, so a caller comparing page numbers sees 0 when the value
     * is absent.
     */
    private int last_page;
    private List<DataBean> data;

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One opening; created_at is a stamp in seconds as a string, lr_type 1 app, 2 password,
     * 3 IC card, 4 fingerprint.
     */
    public static class DataBean {
        /**
         * Kept as a string of seconds, so it must be parsed and multiplied by 1000 before use as a
         * Java millisecond time.
         */
        private String created_at;
        private String lr_remark;
        private int lr_type;

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getLr_remark() {
            return lr_remark;
        }

        public void setLr_remark(String lr_remark) {
            this.lr_remark = lr_remark;
        }

        public int getLr_type() {
            return lr_type;
        }

        public void setLr_type(int lr_type) {
            this.lr_type = lr_type;
        }
    }
}
