/*
 * Holds one page of keypad passwords created for a lock, together with the last page number so a
 * caller can page through them. Each entry carries the password text, its kind and two
 * second-based stamps.
 */
package com.brimetix.littlesnail.uiservice.beans;

import java.util.List;

/**
 * 门锁密码记录（分页）
 */
public class PasswordRecordInfo {
    /**
     * Defaults to 0 when nothing sets it, the same as in OpenDoorRecordBean.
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
     * One keypad password; lp_type 1 time-limited, 2 single use; created_at and lp_expired are
     * stamps in seconds.
     */
    public static class DataBean {
        private String uid;
        private String lp_password;
        private int lp_type;
        /**
         * Unlike the string created_at in OpenDoorRecordBean, these stamps are already longs. They
         * are still in seconds, so multiply by 1000 before building a Date.
         */
        private long created_at;
        /**
         * Compare it with a time in seconds, for example System.currentTimeMillis() / 1000, not
         * with raw milliseconds.
         */
        private long lp_expired;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getLp_password() {
            return lp_password;
        }

        public void setLp_password(String lp_password) {
            this.lp_password = lp_password;
        }

        public int getLp_type() {
            return lp_type;
        }

        public void setLp_type(int lp_type) {
            this.lp_type = lp_type;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public long getLp_expired() {
            return lp_expired;
        }

        public void setLp_expired(long lp_expired) {
            this.lp_expired = lp_expired;
        }
    }
}
