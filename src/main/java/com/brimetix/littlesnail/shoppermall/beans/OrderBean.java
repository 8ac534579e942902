/*
 * Page of orders as parsed from the list response. Only the last page number and the rows are
 * kept; the current page is not stored here, so the caller must keep its own count to know when
 * last_page is reached.
 */
package com.brimetix.littlesnail.shoppermall.beans;

import java.util.List;

/**
 * 订单列表（分页）
 */
public class OrderBean {

    /**
     * Number of the final page. It is 0 when the response omits it, since an int field defaults to
     * 0.
     */
    private int last_page;
    /**
     * Not initialised, so it stays null when the response has no data; check for null before
     * iterating.
     */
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
     * One order row. Every field is a String as the server sends it, including the stamps
     * (seconds), the prices and the status code "0" to "10".
     */
    public static class DataBean {
        private String uid;
        /**
         * Seconds, not milliseconds: multiply the parsed value by 1000 before handing it to
         * java.util.Date.
         */
        private String created_at;
        private String updated_at;
        private String goods_name;
        private String goods_lock_type;
        private String goods_lock_image;
        private String goods_colour;
        /**
         * Held as text, so compare it with equals, for example "3".equals(getOrder_status()). Use
         * Integer.parseInt only if a numeric range is needed.
         */
        private String order_status;
        /**
         * Prices stay Strings and must be parsed, for example with new
         * BigDecimal(getOrder_price()), before any arithmetic; parsing throws on null or
         * non-numeric text.
         */
        private String order_price;
        private String order_sum;
        /**
         * A String, not a boolean; Boolean.parseBoolean on it is true only for the text "true",
         * ignoring case.
         */
        private String open_wxpay;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getGoods_lock_type() {
            return goods_lock_type;
        }

        public void setGoods_lock_type(String goods_lock_type) {
            this.goods_lock_type = goods_lock_type;
        }

        public String getGoods_lock_image() {
            return goods_lock_image;
        }

        public void setGoods_lock_image(String goods_lock_image) {
            this.goods_lock_image = goods_lock_image;
        }

        public String getGoods_colour() {
            return goods_colour;
        }

        public void setGoods_colour(String goods_colour) {
            this.goods_colour = goods_colour;
        }

        public String getOrder_status() {
            return order_status;
        }

        public void setOrder_status(String order_status) {
            this.order_status = order_status;
        }

        public String getOrder_price() {
            return order_price;
        }

        public void setOrder_price(String order_price) {
            this.order_price = order_price;
        }

        public String getOrder_sum() {
            return order_sum;
        }

        public void setOrder_sum(String order_sum) {
            this.order_sum = order_sum;
        }

        public String getOpen_wxpay() {
            return open_wxpay;
        }

        public void setOpen_wxpay(String open_wxpay) {
            this.open_wxpay = open_wxpay;
        }
    }
}
