/*
 * Carries three strings, order_uid, created_at and out_trade_no, in a mutable holder. Each
 * accessor reads or writes its field directly, so nothing is parsed, checked or defaulted, and
 * unset fields stay null.
 */
package com.brimetix.littlesnail.uiservice.beans;

public class FaceOrderBean {
    private String order_uid;
    private String created_at;
    private String out_trade_no;

    public String getOrder_uid() {
        return order_uid;
    }

    public void setOrder_uid(String order_uid) {
        this.order_uid = order_uid;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
