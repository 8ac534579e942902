/*
 * One section of the keys list: a title, the keys under it, and a type that picks how the section
 * is drawn.
 */
package com.brimetix.littlesnail.uikeys.beans;

import com.brimetix.littlesnail.main.beans.KeyAndBlueToothInfo;

import java.util.ArrayList;

/**
 * 钥匙分组：分组名称、钥匙列表与分组类型.
 */
public class AllKeysListBean {

    private String project_name;
    /**
     * Null for the expired row, so code that walks the children must check for null first.
     */
    private ArrayList<KeyAndBlueToothInfo> children;
    /**
     * Group kind read by AllKeysAdapter: 1 common keys, 2 Bluetooth locks, 3 the expired row
     * (children null); the gate groups parsed from gate_list carry the server's value.
     */
    private int type;

    /**
     * Leaves type at 0 and the other two fields null until the setters fill them.
     */
    public AllKeysListBean() {
    }

    public AllKeysListBean(String project_name, ArrayList<KeyAndBlueToothInfo> children, int type) {
        this.project_name = project_name;
        this.children = children;
        this.type = type;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public ArrayList<KeyAndBlueToothInfo> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<KeyAndBlueToothInfo> children) {
        this.children = children;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
