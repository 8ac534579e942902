/*
 * Lists share and contact targets, each with an Android package name, an optional launch activity
 * class and a display label, all read through getters. Some entries use plain keys instead of
 * package names.
 */
package com.fenlanor.core.utils;

public enum Platform {

    Phone("phone", "", "\u624b\u673a"),
    Email("email", "", "\u90ae\u7bb1"),
    Facebook("com.facebook.katana", "", "Facebook"),
    Twitter("com.twitter.android", "", "Twitter"),
    Instagram("com.instagram.android", "", "Instagram"),
    WhatsApp("com.whatsapp", "", "WhatsApp"),
    Line("jp.naver.line.android", "", "Line"),
    YouTube("com.google.android.youtube", "", "YouTube"),
    MeiPai("com.meitu.meipaimv", "", "\u7f8e\u62cd"),
    Messenger("com.facebook.orca", "", "Messenger"),
    /**
     * This constant and the next have identical package and launch values, as do QZone and QQ, so
     * a lookup by package name matches two constants.
     */
    WechatCircle("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "\u5fae\u4fe1\u670b\u53cb\u5708"),
    Wechat("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "\u5fae\u4fe1"),
    QZone("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", "QQ\u7a7a\u95f4"),
    QQ("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", "QQ"),
    Sina("com.sina.weibo", "com.sina.weibo.SplashActivity", "\u5fae\u535a"),
    Alipay("com.eg.android.AlipayGphone", "", "\u652f\u4ed8\u5b9d"),
    Copy("copy", "", "\u590d\u5236"),
    More("more", "", "\u66f4\u591a"),
    /**
     * All three fields are empty, for when no target is chosen.
     */
    None("", "", "");

    public String getPackageName() {
        return packageName;
    }

    public String getLaunchClazz() {
        return launchClazz;
    }

    public String getCnName() {
        return cnName;
    }

    private String packageName;
    private String launchClazz;
    private String cnName;

    /**
     * An empty clazz means that no launch activity is given.
     */
    Platform(String packageName, String clazz, String cnName) {
        this.packageName = packageName;
        this.launchClazz = clazz;
        this.cnName = cnName;
    }

}
