/*
 * Holds one page of gate opening records and the last page number. Each DataBean is one capture
 * with its time, type text, gate name and two thumb strings. head is the only field set on the
 * client side.
 */
package com.brimetix.littlesnail.uiservice.beans;

import java.util.List;

/**
 * 门禁开门记录（分页）
 */
public class DoorRecordInfo {
    /**
     * Lets a caller stop paging once the requested page reaches it.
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
     * One capture at a gate; created_at is in seconds.
     */
    public static class DataBean {
        /**
         * A long here, unlike the string stamps of the other beans, so it can be compared or
         * formatted without parsing.
         */
        private long created_at;
        private String capture_type_txt;
        private String gate_name;
        private String small_thumb;
        private String origin_thumb;
        /**
         * Not sent by the server: set on the list side for the first record of each day, which
         * shows the date header.
         */
        private boolean head;

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public String getCapture_type_txt() {
            return capture_type_txt;
        }

        public void setCapture_type_txt(String capture_type_txt) {
            this.capture_type_txt = capture_type_txt;
        }

        public String getGate_name() {
            return gate_name;
        }

        public void setGate_name(String gate_name) {
            this.gate_name = gate_name;
        }

        public String getSmall_thumb() {
            return small_thumb;
        }

        public void setSmall_thumb(String small_thumb) {
            this.small_thumb = small_thumb;
        }

        public String getOrigin_thumb() {
            return origin_thumb;
        }

        public void setOrigin_thumb(String origin_thumb) {
            this.origin_thumb = origin_thumb;
        }

        public boolean isHead() {
            return head;
        }

        /**
         * Defaults to false, so a record has no date header until the list side marks it.
         */
        public void setHead(boolean head) {
            this.head = head;
        }
    }
}
