/*
 * Immutable pair of an image resource id and a name for one choice, set once in the constructor
 * and read through getters only.
 */
package com.brimetix.littlesnail.shoppermall.beans;

/**
 * 锁颜色选项，图片与名称
 */
public class OrderInputBean {

    /**
     * A drawable resource id.
     */
    private int imageid;
    private String name;

    public OrderInputBean(int imageid, String name) {
        this.imageid = imageid;
        this.name = name;
    }

    public int getImageid() {
        return imageid;
    }

    public String getName() {
        return name;
    }
}
