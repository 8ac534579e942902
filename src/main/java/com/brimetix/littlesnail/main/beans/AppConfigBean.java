/*
 * Holds the app configuration links, for FAQ, activity, coupon ad and user protocol, each a String
 * with a getter and setter and no validation.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * app配置实体类
 */
public class AppConfigBean {
    private String faq;//常见问题页面链接
    private String activity;//活动页面链接
    /**
     * coupon_ad is stored and returned unchanged like the others, and is null until set.
     */
    private String coupon_ad;
    private String user_protocol;//用户协议

    public String getUser_protocol() {
        return user_protocol;
    }

    public void setUser_protocol(String user_protocol) {
        this.user_protocol = user_protocol;
    }

    public String getCoupon_ad() {
        return coupon_ad;
    }

    public void setCoupon_ad(String coupon_ad) {
        this.coupon_ad = coupon_ad;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getFaq() {
        return faq;
    }

    public void setFaq(String faq) {
        this.faq = faq;
    }
}
