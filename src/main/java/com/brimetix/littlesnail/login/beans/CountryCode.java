/*
 * Plain data holder for one country entry: two names, two pinyin forms and a dial code, with
 * getters and setters only.
 */
package com.brimetix.littlesnail.login.beans;

/**
 * 国家码实体类
 */
public class CountryCode {
    /**
     * Field names follow the keys of the country code list; firstPinYin and pinyin are the sort and
     * index keys as the server sends them.
     */
    private String zh;
    private String en;
    private String pinyin;
    private String firstPinYin;
    /**
     * The dial code as an int; it is posted on EventBus with code 10011 and cast back to int.
     */
    private int code;

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
