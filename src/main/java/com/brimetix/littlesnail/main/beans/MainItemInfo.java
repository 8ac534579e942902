/*
 * Pairs a label with a drawable id for one entry. With no setters it never changes, so a different
 * entry needs a new instance.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * 首页功能入口项，名称与图标
 */
public class MainItemInfo {

    private String name;
    /**
     * A drawable resource id; the screens also use it to tell which item was tapped.
     */
    private int imgID;

    public MainItemInfo(String name, int imgID) {
        this.name = name;
        this.imgID = imgID;
    }

    public String getName() {
        return name;
    }

    public int getImgID() {
        return imgID;
    }
}
