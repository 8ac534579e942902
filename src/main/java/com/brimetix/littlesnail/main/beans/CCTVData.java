/*
 * One named group of cameras with the list of its devices. The getter and setter hand the list
 * over as is, without copying it.
 */
package com.brimetix.littlesnail.main.beans;

import java.util.List;

/**
 * 摄像头分组实体Bean
 */
public class CCTVData {

    /**
     * Field names follow the response keys; children holds the cameras of this group.
     */
    private String name;
    private List<CCTVDevice> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CCTVDevice> getChildren() {
        return children;
    }

    public void setChildren(List<CCTVDevice> children) {
        this.children = children;
    }
}
