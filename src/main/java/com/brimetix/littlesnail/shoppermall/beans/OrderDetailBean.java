/*
 * Single order as parsed from the detail response, flat except for the nested goods_image object.
 * Every field is a private value with a getter and setter of the same snake_case name, so a field
 * added here needs both to be reachable. Absent keys keep Java defaults: null for the Strings and
 * the nested object, false for is_invoice.
 */
package com.brimetix.littlesnail.shoppermall.beans;

/**
 * 订单详情
 */
public class OrderDetailBean {

    /**
     * Field names follow the keys of the order detail response. All are Strings except is_invoice
     * and goods_image; created_at, updated_at and order_pay_time are stamps in seconds.
     */
    private String uid;
    private String order_no;
    /**
     * Status as text; compare it with equals rather than parsing, since nothing here guarantees it
     * is numeric.
     */
    private String order_status;
    /**
     * order_price and order_sum are text. Parse them, for instance with BigDecimal, before adding
     * or formatting, and expect a NumberFormatException on empty or malformed input.
     */
    private String order_price;
    private String order_sum;
    /**
     * Seconds, like the two stamps after it; multiplying by 1000 gives the milliseconds that
     * java.util.Date takes.
     */
    private String order_pay_time;
    private String created_at;
    private String updated_at;
    private String address;
    private String customer_tel;
    private String goods_name;
    private String goods_lock_type;
    private String goods_lock_image;
    private String goods_colour;
    /**
     * The three goods dimensions are text with no unit recorded in this class.
     */
    private String goods_height;
    private String goods_width;
    private String goods_thick;
    /**
     * Null when the response has no goods_image object, so check it before reading a colour from
     * it.
     */
    private GoodsImageBean goods_image;
    /**
     * Primitive, so an absent key reads as false rather than null. Its getter is getIs_invoice,
     * not isIs_invoice.
     */
    private boolean is_invoice;
    /**
     * Unlike is_invoice this flag is a String, so it is tested by its text and not as a boolean.
     */
    private String is_refund;
    /**
     * Same text flag as in the order list row, with no conversion here.
     */
    private String open_wxpay;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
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

    public String getOrder_pay_time() {
        return order_pay_time;
    }

    public void setOrder_pay_time(String order_pay_time) {
        this.order_pay_time = order_pay_time;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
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

    public String getGoods_height() {
        return goods_height;
    }

    public void setGoods_height(String goods_height) {
        this.goods_height = goods_height;
    }

    public String getGoods_width() {
        return goods_width;
    }

    public void setGoods_width(String goods_width) {
        this.goods_width = goods_width;
    }

    public String getGoods_thick() {
        return goods_thick;
    }

    public void setGoods_thick(String goods_thick) {
        this.goods_thick = goods_thick;
    }

    public GoodsImageBean getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(GoodsImageBean goods_image) {
        this.goods_image = goods_image;
    }

    public boolean getIs_invoice() {
        return is_invoice;
    }

    public void setIs_invoice(boolean is_invoice) {
        this.is_invoice = is_invoice;
    }

    public String getIs_refund() {
        return is_refund;
    }

    public void setIs_refund(String is_refund) {
        this.is_refund = is_refund;
    }

    public String getOpen_wxpay() {
        return open_wxpay;
    }

    public void setOpen_wxpay(String open_wxpay) {
        this.open_wxpay = open_wxpay;
    }

    /**
     * Image URL of the goods per colour; the key "sliver" is spelled as the server sends it.
     */
    public static class GoodsImageBean {
        /**
         * Each colour is null when the server sends no image for it.
         */
        private String black;
        private String gold;
        private String red;
        private String sliver;

        public String getBlack() {
            return black;
        }

        public void setBlack(String black) {
            this.black = black;
        }

        public String getGold() {
            return gold;
        }

        public void setGold(String gold) {
            this.gold = gold;
        }

        public String getRed() {
            return red;
        }

        public void setRed(String red) {
            this.red = red;
        }

        public String getSliver() {
            return sliver;
        }

        public void setSliver(String sliver) {
            this.sliver = sliver;
        }
    }
}
